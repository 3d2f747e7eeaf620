/*
 * Keeps one token string that is never null: set turns null into the empty string, so length 0
 * means no token is held.
 */
package ValnoTro;

/**
 * Holds one token string; empty when none is held.
 */
public class TokenHolder {
    private String value = "";

    public void set(String token) {
        value = token == null ? "" : token;
    }

    public String get() {
        return value;
    }

    public void clear() {
        value = "";
    }

    public int length() {
        return value.length();
    }
}
