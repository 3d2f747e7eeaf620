/*
 * Holds an error's classification (source, numeric code, message and string properties). It is
 * built either directly through the two-argument constructor or step by step through the nested
 * Builder, whose setters chain. ErrorUtils attaches the finished object to a FeedException, and
 * create does both in one step.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * The classification of an error: its source, numeric code, message and extra properties
 * (such as http.status_code). Built with {@link Builder}, attached through ErrorUtils.
 */
public class ErrorBuilder {
    private ErrorSource source;
    private int code;
    private String message;
    /**
     * Hashtable rejects null keys and values, so property() with a null name or value throws
     * NullPointerException.
     */
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ErrorBuilder(ErrorSource source, String message) {
        this.source = source;
        this.message = message;
    }

    /**
     * An exception carrying a new classification with the given source and message.
     */
    public static FeedException create(ErrorSource source, String message) {
        // The exception's code is the source's enum name, so ErrorSource.SQL gives "SQL"; the
        // numeric code stays 0.
        return ErrorUtils.attachErrorInfo(new ErrorBuilder(source, message), new FeedException(source.name(), message));
    }

    public ErrorSource getSource() {
        return source;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build change the
         * classification already handed out.
         */
        private final ErrorBuilder info = new ErrorBuilder(null, null);

        public Builder source(ErrorSource source) {
            info.source = source;
            return this;
        }

        public Builder code(int code) {
            info.code = code;
            return this;
        }

        public Builder message(String message) {
            info.message = message;
            return this;
        }

        /**
         * The message localized and formatted as MessageSupport.format does.
         */
        public Builder withMessage(MessageLocalizer localizer, String message, Object... arguments) {
            info.message = MessageSupport.format(localizer, message, arguments);
            return this;
        }

        public Builder property(String name, String value) {
            info.properties.put(name, value);
            return this;
        }

        public ErrorBuilder build() {
            return info;
        }
    }
}
