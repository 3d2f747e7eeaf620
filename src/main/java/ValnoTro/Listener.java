/*
 * A callback for progress; the one-element array lets the listener pass a cancel flag back to the
 * caller.
 */
package ValnoTro;

/**
 * Told of a transfer's progress. Setting cancelled[0] asks for the transfer to stop.
 */
public interface Listener {
    void onProgress(int bytesReceived, int totalBytes, boolean[] cancelled);
}
