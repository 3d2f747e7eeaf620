/*
 * Unchecked configuration error carrying a numeric code. Wrapping another throwable reuses its
 * message and sets the code to 0.
 */
package ValnoTro;

/**
 * An error in a component's configuration, with its numeric code. Unchecked, as it is thrown
 * from config setters that declare nothing.
 */
public class ConfigException extends RuntimeException {
    private final int code;

    public ConfigException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ConfigException(Throwable cause) {
        // A null cause gives a null message instead of failing.
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = 0;
    }
}
