/*
 * Builds FeedExceptions for the provider. The message is formatted first; then either a
 * classification with code and source is attached, or creation is left to MessageCatalog.
 */
package ValnoTro;

/**
 * Creates the provider's errors; messages go through the MessageCatalog.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    /**
     * A classified error: its numeric code and source, and the formatted message.
     */
    public static FeedException create(int code, ErrorSource source, String message, Object[] arguments) {
        String text = MessageCatalog.format(message, arguments);
        // The numeric code also becomes the exception's string code, so 404 gives "404".
        return ErrorUtils.attachErrorInfo(new ErrorBuilder.Builder().source(source).code(code).message(text).build(),
                new FeedException(String.valueOf(code), text));
    }

    public static FeedException create(String message, Object[] arguments) {
        return MessageCatalog.createException(MessageSupport.DEFAULT_TOKEN, message, arguments);
    }

    public static FeedException createError(String message) {
        // An empty argument array formats the message with no substitutions.
        return create(message, new Object[0]);
    }
}
