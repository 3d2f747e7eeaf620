package ValnoTro;

import java.util.Vector;

/**
 * This is a path parser class similar to the java.util.StringTokenizer class.
 */
class PathTokenizer {
    
    /** The tokens in the path. */
    private Vector<String> tokens = null;
    
    /** The index of the current token. */
    private int i = 0;

    /**
     * Assign the path string to parse.
     * 
     * @param path the path string to parse.
     */
    public void setPath (String path) {
        // Resets the position, so a tokenizer can be reused. A null path throws
        // NullPointerException in tokenize.
        tokens = tokenize(path);
        i = 0;
    }
    
    /**
     * Returns the next token.
     * 
     * @return the next token.
     */
    public String next () {
        // Returns null before setPath and after the last token, rather than throwing.
        String value = null;
        if (tokens != null && hasNext()) {
            value = tokens.get(i++);
        }
        return value;
    }
    
    /**
     * Verify if there is a next token.
     * 
     * @return true if there is a next token, false otherwise.
     */
    public boolean hasNext () {
        return (tokens != null && i < tokens.size());
    }

    /**
     * Tokenize the specified path.
     * 
     * @param path the path to tokenize.
     * @return a vector of tokens.
     */
    private static Vector<String> tokenize (String path) {
        Vector<String> tokens = new Vector<String>();
        int len = path.length();
        int marker = 0;
        // Placeholder previous character; it only has to differ from '.' and '\'' for the first
        // pass.
        char prev = '0';

        // Quick test for an empty path.
        if (len <= 0) {
            return tokens;
        }

        for (int i = 0; i < len; i++) {
            char ch = path.charAt(i);
            switch (ch) {
            case '.':
                // Example: "a..b" yields "a", "..", "b".
                if (prev == '.') {
                    // Two dots in a row become a ".." token.
                    tokens.add("..");
                }
                else if (i - marker > 0) {
                    // Add the last element as a token (abc.def, add abc).
                    tokens.add(ConfigUtil.substring(path, marker, i));
                }
                marker = i + 1;
                break;
                
            case '[':
                if (i - marker > 0) {
                    // Add the last element as a token (abc['efg'].def, add abc).
                    tokens.add(ConfigUtil.substring(path, marker, i));
                }
                // The marker is left on the '[' itself, so the ']' case can cut from it.
                marker = i;
                break;
                
            case ']':
                // Example: "abc['efg'].def" yields "abc", "efg", "def", while "a[2]" yields "a"
                // and "[2]" with brackets kept.
                if (prev == '\'') {
                    // index is a string (abc['efg'].def, add efg).
                    tokens.add(ConfigUtil.substring(path, marker + 2, i - 1));
                }
                else {
                    tokens.add(ConfigUtil.substring(path, marker, i + 1));
                }
                marker = i + 1;
                break;
            }
            prev = ch;
        }
        // Adds the text after the last separator; a path ending in '.' or ']' adds nothing more.
        if (marker < len) {
            tokens.add(ConfigUtil.substringFrom(path, marker));
        }
        
        return tokens;
    }
}
