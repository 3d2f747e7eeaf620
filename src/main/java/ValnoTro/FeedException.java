/*
 * Error with a string code; ErrorUtils, in the same package, sets its classification, transient
 * flag and retry delay through package-private fields.
 */
package ValnoTro;

/**
 * An error of the engine or of the provider code, with the code of what raised it
 * (for example "rsb:item") and its message. ErrorUtils reads and sets its classification.
 */
public class FeedException extends Exception {
    private final String code;
    ErrorBuilder errorInfo;
    boolean transientFault;
    /**
     * Stays -1 until ErrorUtils.setRetryAfter sets a delay in milliseconds.
     */
    int retryAfter = -1;

    public FeedException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
