/*
 * Static helpers that localize a message through a MessageLocalizer, fill its numbered
 * placeholders by plain text replacement, and can wrap the result in a FeedException.
 */
package ValnoTro;

/**
 * Localizes messages and fills their {0}, {1}, ... placeholders.
 */
public final class MessageSupport {
    /** The token under which the catalog looks messages up. */
    public static final String DEFAULT_TOKEN = "default";

    private MessageSupport() {
    }

    /**
     * Localizes the message, then puts each argument's text in place of its {n}. Quotes are kept
     * as they are, and a placeholder without an argument stays.
     */
    public static String format(MessageLocalizer localizer, String message, Object... arguments) {
        String text = localizer.localize(DEFAULT_TOKEN, message);
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            // Each {i} is replaced wherever it appears. With the arguments "x" and 5, "{0} of {1},
            // {0}" becomes "x of 5, x", and a null argument becomes the text null.
            text = text.replace("{" + i + "}", String.valueOf(arguments[i]));
        }
        return text;
    }

    public static FeedException createException(MessageLocalizer localizer, String token, String message, Object... arguments) {
        return new FeedException(token, format(localizer, message, arguments));
    }
}
