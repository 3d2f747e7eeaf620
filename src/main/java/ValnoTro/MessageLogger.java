package ValnoTro;

/**
 * Message logger interface for logging database messages.
 */
public interface MessageLogger {
    
    /**
     * Log the given message with the given parameters.
     */
    public void logMessage (String message, Object[] arguments);
}
