/*
 * Holds a volatile cancelled flag that one thread sets and any thread can poll.
 */
package ValnoTro;

public class CancelToken {

    private volatile boolean cancelled = false;

    public CancelToken() {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
