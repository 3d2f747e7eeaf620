/*
 * Gathers JSON text for subclasses in a buffer, escapes strings with Jackson's encoder, and writes
 * the buffer out as bytes on flush. init must run first. It sets the Content-Type header from the
 * jsonp flag and fills columns and columnSettings from the context's options, which subclasses
 * then read while writing.
 */
package ValnoTro;

import java.util.Hashtable;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * The base of the JSON output handlers. The text is gathered in output and written to the
 * context's output on flush. columns holds the columns the request selects (empty for all) and
 * columnSettings the configured columns, name to ColumnConfig.Setting (null for none).
 */
public abstract class JsonWriterBase {
  protected StringBuffer output = new StringBuffer();
  /**
   * Key and value are both the trimmed column name, so the table works as a set.
   */
  protected Hashtable columns = new Hashtable();
  protected Hashtable columnSettings = null;

  /**
   * Sets the content type (script for JSONP, JSON otherwise) and reads the columns from the
   * context's options.
   */
  public void init(FeedContext context) throws FeedException {
    // Only the exact header value "true" turns on JSONP; any other value, or none, gives
    // application/json.
    boolean jsonp = "true".equals(context.getHeaders().getProperty("jsonp"));
    context.getHeaders().setProperty("Content-Type", jsonp ? "application/javascript" : "application/json");
    String[] names = ConfigUtil.split(context.options.columns, ",");
    for (int i = 0; i < names.length; i++) {
      String name = names[i].trim();
      // Blank entries, as in "a,,b" or a trailing comma, are skipped.
      if (name.length() > 0) columns.put(name, name);
    }
    columnSettings = context.options.columnSettings;
  }

  /**
   * The value as the text of a JSON string, without the quotes; null gives "".
   */
  protected String escape(String value) {
    if (value == null) return "";
    // quoteAsString escapes quotes, backslashes and control characters but adds no surrounding
    // quotes.
    return new String(JsonStringEncoder.getInstance().quoteAsString(value));
  }

  /**
   * Writes what is gathered to the context's output; with no output stream, the text is dropped.
   */
  protected void flush(FeedContext context) throws FeedException {
    try {
      if (context.output != null) {
        context.output.write(ConfigUtil.toBytes(output.toString()));
        context.output.flush();
      }
      // The buffer is reset whether its text was written or dropped, so each flush sends only text
      // gathered since the previous one.
      output = new StringBuffer();
    } catch (Exception e) {
      throw new FeedException("rsb:json_response", "Unable to write the JSON output due to the following error. " + ConfigUtil.getErrorMessage(e));
    }
  }
}
