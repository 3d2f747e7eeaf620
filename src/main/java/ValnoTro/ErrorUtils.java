/*
 * Gives access to FeedException's package-private classification, transient flag and retry delay
 * through static helpers. It also wraps other throwables as FeedExceptions.
 */
package ValnoTro;

/**
 * Reads and sets the classification that an exception carries.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static ErrorBuilder getErrorInfo(FeedException error) {
        // Null when nothing was attached.
        return error.errorInfo;
    }

    /**
     * Attaches the classification and returns the exception to throw.
     */
    public static FeedException attachErrorInfo(ErrorBuilder info, FeedException error) {
        error.errorInfo = info;
        return error;
    }

    public static boolean isTransient(Exception error) {
        // Any exception that is not a FeedException counts as not transient.
        return error instanceof FeedException && ((FeedException) error).transientFault;
    }

    public static FeedException clearTransient(FeedException error) {
        error.transientFault = false;
        return error;
    }

    public static void setRetryAfter(FeedException error, int milliseconds) {
        error.retryAfter = milliseconds;
    }

    /**
     * A FeedException stays as it is; anything else becomes one with the same message.
     */
    public static FeedException wrap(Throwable e) {
        if (e instanceof FeedException) return (FeedException) e;
        // The code is the wrapped exception's class name, and the original stays reachable as the
        // cause.
        FeedException error = new FeedException(e.getClass().getName(), ConfigUtil.getErrorMessage(e));
        error.initCause(e);
        return error;
    }

    /**
     * A new exception with the classification's message, caused by e.
     */
    public static FeedException wrap(Throwable e, ErrorBuilder info) {
        // String.valueOf gives "null" as the code when the classification has no source.
        FeedException error = new FeedException(String.valueOf(info.getSource()), info.getMessage());
        error.initCause(e);
        return attachErrorInfo(info, error);
    }
}
