/*
 * Wraps a StringBuilder so characters can be appended one at a time, counted, read back as a
 * String, and cleared for reuse.
 */
package ValnoTro;

/**
 * Text gathered a character at a time.
 */
public class TextBuffer {
  private final StringBuilder text = new StringBuilder();

  public void append(char c) {
    text.append(c);
  }

  public int length() {
    return text.length();
  }

  public void clear() {
    text.setLength(0);
  }

  public String getText() {
    return text.toString();
  }
}
