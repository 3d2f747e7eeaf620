/*
 * Holds the scan position and the quote and parenthesis state used to read the leading words of a
 * SQL statement. scan resets all of it and then fills the first to fourth text buffers, which the
 * four getters return as strings. scan writes only those four buffers, while reset clears every
 * buffer.
 */
package ValnoTro;

public class StatementState implements java.lang.Cloneable {
  private boolean dirty;
  private long position;
  private boolean inDoubleQuotes;
  private boolean inSingleQuotes;
  private int parenDepth;
  private boolean lastCharWasEscape;
  private TextBuffer textBuffer = new TextBuffer();
  private TextBuffer wordBuffer = new TextBuffer();
  private TextBuffer restBuffer = new TextBuffer();
  
  private TextBuffer firstText = new TextBuffer();
  private TextBuffer firstWord = new TextBuffer();
  private TextBuffer firstRest = new TextBuffer();
  private TextBuffer secondText = new TextBuffer();
  private TextBuffer second = new TextBuffer();
  private TextBuffer thirdText = new TextBuffer();
  private TextBuffer fourth = new TextBuffer();
  private TextBuffer extraBuffer = new TextBuffer();
  private TextBuffer spareBuffer = new TextBuffer();
  private TextBuffer workBuffer = new TextBuffer();
  
  private TextBuffer fourthText = new TextBuffer();
  private TextBuffer tailBuffer = new TextBuffer();
  private TextBuffer lastBuffer = new TextBuffer();

  public StatementState() {
    reset();
  }
  
  public void reset() {
    dirty = false;
    this.position = 0;
    this.inDoubleQuotes = false;
    this.inSingleQuotes = false;
    this.parenDepth = 0;
    this.lastCharWasEscape = false;
    textBuffer.clear();
    wordBuffer.clear();
    restBuffer.clear();    
    firstText.clear();
    firstWord.clear();
    firstRest.clear();
    secondText.clear();
    second.clear();   
    thirdText.clear();
    fourth.clear();
    extraBuffer.clear();
    spareBuffer.clear();
    workBuffer.clear();
    fourthText.clear();
    tailBuffer.clear();
    this.lastBuffer.clear();    
  }
  
  public String getFirstText() {
    return firstText.getText();
  }

  public String getSecondText() {
    return secondText.getText();
  }

  public String getThirdText() {
    return thirdText.getText();
  }

  public String getFourthText() {
    return fourthText.getText();
  }
  
  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so a clone shares every TextBuffer with the original,
    // and reset or scan on either one rewrites the other's words.
    return super.clone();
  }

  /**
   * Reads the first four words that stand outside string literals and parentheses into the
   * first to fourth text: "TRUNCATE TABLE [My Table]" gives TRUNCATE, TABLE and My Table. A
   * quoted identifier (the dialect's quotes or double quotes) is one word, without its quotes.
   */
  public void scan(String sql, SqlDialect dialect) {
    reset();
    TextBuffer[] words = { firstText, secondText, thirdText, fourthText };
    int word = 0;
    char endQuote = 0;
    // The loop also ends when the fourth word is complete; the break then leaves position on the
    // separator that ended it.
    for (; position < sql.length() && word < words.length; position++) {
      char c = sql.charAt((int) position);
      dirty = true;
      if (inSingleQuotes) {
        // A literal ends at the next single quote, and none of its characters are added to a word.
        inSingleQuotes = c != '\'';
        continue;
      }
      if (inDoubleQuotes) {
        if (c == endQuote) inDoubleQuotes = false;
        else if (parenDepth == 0) words[word].append(c);
        continue;
      }
      // The index into the dialect's start quotes selects the end quote at the same index in
      // getEndQuoteChars.
      int quote = new String(dialect.getStartQuoteChars()).indexOf(c);
      boolean separator = Character.isWhitespace(c) || c == '(' || c == ')' || c == '\'' || c == ';'
          || dialect.getOperatorChars().indexOf(c) >= 0;
      // A separator ends a word only if the word has text and the scan is outside parentheses, so
      // runs of spaces give no empty words. Example: "SELECT (a) b" gives SELECT and then b,
      // because "(" ends SELECT and the text inside the parentheses is dropped.
      if (separator && words[word].length() > 0 && parenDepth == 0) {
        word++;
        if (word == words.length) break;
      }
      if (c == '\'') inSingleQuotes = true;
      else if (c == '(') parenDepth++;
      else if (c == ')') parenDepth--;
      else if (quote >= 0 || c == '"') {
        inDoubleQuotes = true;
        // A double quote that is not among the dialect's start quotes is closed by another double
        // quote.
        endQuote = quote >= 0 ? dialect.getEndQuoteChars()[quote] : '"';
      }
      else if (!separator && parenDepth == 0) words[word].append(c);
    }
  }
}
