/*
 * Listener interface for error, log, status, header, confirm, record and per-id progress
 * callbacks. onConfirm gets a one-element cancel array that the receiver can set.
 */
package ValnoTro;

public interface EventSink extends java.util.EventListener
{

    void onError(int code, String description);

    void onLog(String source, int level, String message);

    void onStatus(int code, String message);

    void onHeader(String field, String value);

    void onConfirm(String message, boolean cancel[]);

    void onRecord(String name, String value, String type, String source, String target, boolean flag);

    void onStart(int id);

    void onProgress(int id, long bytes, int percent);

    void onEnd(int id);

    void onMessage(int id, String message);

    void onEvent(int id, String name, String value);
}
