/*
 * Supplies the default lexical settings for parsing SQL: backslash as both the opening and closing
 * quote character, "_latin1", "_utf8" and "N" as string introducers, "?" and "@" as parameter
 * markers, and an operator character set. DEFAULT uses all of these unchanged.
 */
package ValnoTro;

public abstract class SqlDialect
{
  public static final SqlDialect DEFAULT = new SqlDialect.DefaultDialect();
  
  public char[] getStartQuoteChars()
  {
    return new char[] { '\\' };
  }
  
  public char[] getEndQuoteChars()
  {
    return new char[] { '\\' };
  }
  
  public String[] getIntroducerPrefixes()
  {
    return new String[] { "_latin1", "_utf8", "N" };
  }
  
  public String[] getParameterMarkers()
  {
    return new String[] { "?", "@" };
  }
  
  public String getOperatorChars()
  {
    return "!<=>*,+-%/|&";
  }
  
  public DialectOptions getDefaultOptions(SqlContext context)
    throws Exception
  {
    return DialectOptions.DEFAULT;
  }
  
  static final class DefaultDialect
    extends SqlDialect
  {}
}
