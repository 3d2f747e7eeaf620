/*
 * Pairs an input text with a java.util.regex Matcher built for it, and answers whether the whole
 * text matches.
 */
package ValnoTro;

import java.util.regex.Matcher;

/**
 * A PatternWrapper's pattern applied to one input text.
 */
class PatternMatcher {
    private final String input;
    private final Matcher matcher;

    public PatternMatcher(String pInput, Matcher pMatcher) {
      input = pInput;
      matcher = pMatcher;
    }

    /**
     * True when the whole input matches the pattern.
     */
    public boolean matches() {
      // Matcher.matches requires the entire region to match, unlike find, which accepts a match
      // anywhere.
      return matcher.matches();
    }
  }
