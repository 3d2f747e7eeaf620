package ValnoTro;

import java.util.regex.Pattern;

class PatternWrapper { 
    private int flags = 0;
    private Pattern pattern = null;

    public PatternWrapper(String pPattern) {
      this(pPattern, 0);
    }

    public PatternWrapper(String pPattern, int options) {
      flags = 0;
      // Option bits are 0x01 for DOTALL, 0x02 for MULTILINE and 0x04 for case-insensitive. When
      // both 0x01 and 0x02 are set, only DOTALL applies. Example: 0x07 gives DOTALL plus
      // CASE_INSENSITIVE.
      if ( (options & 0x01) == 0x01) {
        flags |= Pattern.DOTALL;
      }
      else if ( (options & 0x02) == 0x02) {
        flags |= Pattern.MULTILINE;
      }
      if ( (options & 0x04) == 0x04) {
        flags |= Pattern.CASE_INSENSITIVE;
      }
      // An invalid pattern throws PatternSyntaxException here, in the constructor.
      this.pattern = Pattern.compile(pPattern, flags);
    }

    /**
     * Create a matcher that will match the given input against this pattern.
     *
     * @param pInput The text to be matched.
     * @return A matcher for the input.
     */
    public PatternMatcher matcher(String pInput) {
      return new PatternMatcher(pInput, pattern.matcher(pInput));
    }
  }
