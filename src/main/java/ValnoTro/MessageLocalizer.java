/*
 * A single-method lookup that MessageSupport.format calls with its DEFAULT_TOKEN before it fills
 * the placeholders.
 */
package ValnoTro;

/**
 * Turns a tokenized message into the text to show.
 */
public interface MessageLocalizer {
    String localize(String token, String tokenizedMessage);
}
