/*
 * Stateless static helpers for the text handling the rest of the code uses: null-tolerant
 * comparisons, the normalized form of property keys, int and boolean parsing, literal splitting
 * and joining, UTF-8 and Base64 conversion, JSON escape decoding, XML escaping and slash-path
 * cleanup. Most helpers turn a null input into a neutral result (false, empty or null) rather than
 * throwing. The substring helpers, and the find and with arguments of replace, pass straight to
 * String and get no such handling.
 */
package ValnoTro;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text, name and value helpers shared by the driver, the provider code and the engine.
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /**
     * Reads a JVM system property, or the default when it is unset.
     */
    public static String getProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True when two property names are one name once normalized.
     */
    public static boolean matchesName(String a, String b) {
        // Both sides go through normalize, so null matches null and also matches "", "_" or " ".
        return normalize(a).equals(normalize(b));
    }

    public static boolean contains(String value, String part) {
        return contains(value, part, false);
    }

    public static boolean contains(String value, String part, boolean ignoreCase) {
        if (value == null || part == null) return false;
        // With ignoreCase, both sides are lowered before the search. A null on either side gives
        // false, even when part is empty.
        return ignoreCase ? value.toLowerCase().contains(part.toLowerCase()) : value.contains(part);
    }

    public static boolean containsIgnoreCase(String value, String part) {
        return contains(value, part, true);
    }

    /**
     * True when the array holds the item, compared with or without case.
     */
    public static boolean containsItem(String[] items, String item, boolean ignoreCase) {
        if (items == null) return false;
        for (String s : items) {
            // In both modes null matches only null.
            if (ignoreCase ? equalsIgnoreCase(s, item) : (s == null ? item == null : s.equals(item))) return true;
        }
        return false;
    }

    public static boolean endsWith(String value, String suffix, boolean ignoreCase) {
        if (value == null || suffix == null || suffix.length() > value.length()) return false;
        // An empty suffix matches any non-null value.
        return value.regionMatches(ignoreCase, value.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Parses a whole number; null or blank gives the default, anything else that is not a number
     * is an error.
     */
    public static int parseInt(String value, int defaultValue) throws FeedException {
        // Blank means whitespace only: "  " gives the default, while " 42 " is trimmed and gives
        // 42.
        if (value == null || value.trim().length() == 0) return defaultValue;
        try {
            // Overflow such as "3000000000" throws NumberFormatException and ends up as the
            // FeedException below.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // The message quotes the input as given, untrimmed.
            throw new FeedException("rsb:int", "The value '" + value + "' is not a valid integer.");
        }
    }

    /**
     * "true" and "false" in any case; null, blank or any other value gives the default.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value == null) return defaultValue;
        // Surrounding whitespace is ignored; "yes" or "1" give the default, not true.
        String v = value.trim();
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public static String valueOf(int value) {
        return Integer.toString(value);
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static String toLower(String value) {
        return value == null ? null : value.toLowerCase();
    }

    /**
     * The key form of a name: lower case with spaces and underscores removed, so "Proxy_Server"
     * and "proxyserver" are one key.
     */
    public static String normalize(String name) {
        // Only spaces and underscores are dropped, so "page-size" stays distinct from "pagesize".
        // Null becomes the empty key.
        return name == null ? "" : name.replace(" ", "").replace("_", "").toLowerCase();
    }

    public static String stringOf(Object value) {
        // A byte[] is decoded as UTF-8 text instead of printing as an array reference. Null
        // becomes the text "null".
        if (value instanceof byte[]) return bytesToString((byte[]) value);
        return String.valueOf(value);
    }

    public static String replace(String value, String find, String with) {
        // Only value may be null; find and with go straight to String.replace.
        return value == null ? null : value.replace(find, with);
    }

    /**
     * Splits on a literal separator; null or empty gives no parts.
     */
    public static String[] split(String value, String separator) {
        // Empty input gives no parts, but a lone separator gives two empty parts: split(",", ",")
        // is ["", ""], and "a,,b" gives "a", "", "b". The separator must be non-empty, because
        // indexOf of "" matches at start itself and start would never advance.
        if (isEmpty(value)) return new String[0];
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        int start = 0;
        int at;
        while ((at = value.indexOf(separator, start)) >= 0) {
            parts.add(value.substring(start, at));
            // Searching resumes after the whole separator, so a separator such as "::" never
            // matches overlapping text.
            start = at + separator.length();
        }
        // The tail after the last separator is always added, so a trailing separator yields a
        // final empty part.
        parts.add(value.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String join(String separator, Object[] values) {
        StringBuilder sb = new StringBuilder();
        // A null array gives the empty string, and null elements print as "null".
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String substring(String value, int start, int end) {
        return value.substring(start, end);
    }

    public static String substringFrom(String value, int start) {
        return value.substring(start);
    }

    public static String urlEncode(String value) {
        if (value == null) return "";
        // URLEncoder writes a space as '+', which becomes %20 here. A literal '+' was already
        // encoded as %2B, so it is not touched.
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String value) {
        // Null becomes an empty array, so base64Encode of a null string gives "".
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data == null ? new byte[0] : data);
    }

    public static String base64Encode(String value) {
        return base64Encode(toBytes(value));
    }

    public static byte[] base64Decode(String value) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped input decodes. Null decodes as empty.
        return Base64.getMimeDecoder().decode(value == null ? "" : value);
    }

    /**
     * Text of a JSON value as the reader returns it. With unescape, the JSON string escapes
     * (\", \\, \n, \\uXXXX, ...) are resolved; null stays null.
     */
    public static String decodeText(String value, boolean unescape) {
        // When unescaping is off or the text has no backslash, the input is returned as it is.
        if (value == null || !unescape || value.indexOf('\\') < 0) return value;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A lone trailing backslash is copied unchanged.
            if (c != '\\' || i + 1 >= value.length()) {
                sb.append(c);
                continue;
            }
            // Consumes the escape letter. Other escapes such as \" or \\ keep just the character
            // after the backslash, through the default branch.
            char n = value.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (i + 4 < value.length()) {
                        sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        sb.append(n);
                    }
                    break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five XML special characters, so the text can sit in element content or in
     * either kind of quoted attribute. Null becomes empty.
     */
    public static String escapeXml(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The message of an error, or its class name when it has none.
     */
    public static String getErrorMessage(Throwable e) {
        if (e == null) return "";
        String msg = e.getMessage();
        // An empty message also falls back to the class name; an exception built without a message
        // gives something like "java.lang.NullPointerException".
        return isEmpty(msg) ? e.getClass().getName() : msg;
    }

    public static String normalizePath(String path) {
        if (path == null) return "";
        // Backslashes become slashes, and every leading and trailing slash is removed: \a\b\ gives
        // "a/b", and "//" gives "".
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    public static String trimPath(String path) {
        return path == null ? "" : path.trim();
    }

    public static String getParentPath(String path) {
        if (path == null) return "";
        String p = path.replace('\\', '/');
        int at = p.lastIndexOf('/');
        // Backslashes count as separators. "a/b/c" gives "a/b", a name with no separator gives "",
        // and "/a" gives "".
        return at < 0 ? "" : p.substring(0, at);
    }

    /**
     * Replaces every one of the given characters with another.
     */
    public static String replaceChars(String value, char[] find, char with) {
        if (value == null) return null;
        String out = value;
        // All characters share one replacement, so the order of find does not matter.
        for (char c : find) out = out.replace(c, with);
        return out;
    }

    /**
     * True for a pseudo column name: the engine's own names (such as _input) start with an
     * underscore.
     */
    public static boolean isPseudoColumn(String name) {
        // Any leading underscore counts, so a column named "_id" is a pseudo column too.
        return name != null && name.startsWith("_");
    }
}
