package ValnoTro;

import java.util.Hashtable;

/**
 * The options an output handler reads from its context.
 */
public class OutputOptions {
  /** Console output as a table (one row an item) rather than a list of fields. */
  public boolean compact = false;
  /** The width of a console column, as given; null keeps the default. */
  public String width = null;
  /** The JSONP callback the JSON is wrapped in. */
  public String callback = null;
  /** The columns the request selects, comma-separated; null or empty selects all. */
  public String columns = null;
  /** The configured columns, name to ColumnConfig.Setting; "*" stands for every name. Null for none. */
  public Hashtable columnSettings = null;
}
