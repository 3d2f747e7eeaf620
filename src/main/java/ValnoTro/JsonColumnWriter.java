/*
 * Writes items as a JSONP-style response. init marks the headers as jsonp, validates and writes
 * the optional callback name, and opens a data array. Each writeItem then appends one array of
 * quoted, escaped values. The order of values follows keys, which collectColumns fills from the
 * column settings; when a "*" setting is present, each item adds any names not yet seen, so later
 * rows can carry more values than earlier ones.
 */
package ValnoTro;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public class JsonColumnWriter extends JsonWriterBase implements OutputHandler {
  private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][0-9A-Za-z_$]*(\\.[A-Za-z_$][0-9A-Za-z_$]*)*");
  public DataItem currentItem = null;
  private boolean wildcard = false;
  private Vector keys = new Vector();
  private Hashtable labels = new Hashtable();
  private boolean first = true;

  @Override
  public void writeItem(FeedContext context, DataItem item) throws FeedException {
    // Rows after the first are separated by commas; first is cleared only once a row has been
    // written.
    if (!first) output.append(",");
    output.append("[");
    if (wildcard) {
      Vector names = item.matchNames(null, false);
      for (int i = 0; i < names.size(); i++) {
        if (!keys.contains(names.get(i))) {
          keys.add(names.get(i));
        }
      }
    }
    boolean firstField = true;
    for (int i = 0; i < keys.size(); i++) {
      // A key is written when no column filter is set, when it is listed, or when "*" is listed.
      if ((columns.size() <= 0) || (columns.containsKey(keys.get(i))) || (columns.containsKey("*"))) {
        if (!firstField) {
          output.append(",");
        } else {
          firstField = false;
        }
        output.append("\"");
        output.append(escape(item.getValue((String) keys.get(i))));
        output.append("\"");
      }
    }
    output.append("]");
    first = false;
    flush(context);
  }

  @Override
  public void init(FeedContext context) throws FeedException {
    context.getHeaders().setProperty("jsonp","true");
    super.init(context);
    collectColumns();
    String callback = context.options.callback;
    // Only dotted identifiers such as app.cb pass. A null or empty callback skips the check, and
    // no name goes before the wrapper.
    if (callback != null && callback.length() > 0 && !CALLBACK_NAME.matcher(callback).matches()) {
      throw new FeedException("rsb:jsonp_callback", "The callback name is not a valid function name.");
    }
    // Only a non-null callback is written before the opening parenthesis.
    if (callback != null) output.append(callback);
    output.append("({\"data\":[");
  }

  private void collectColumns() {
    if (columnSettings == null){
      return;
    }

    Enumeration usedcolumns= columnSettings.keys();

    while (usedcolumns.hasMoreElements()){
      String colName = usedcolumns.nextElement().toString();

      // "*" only switches on the per-item discovery of names and is never added as a key itself.
      if (colName.equals("*")) {
        wildcard = true;
      }
      else {
        keys.add(colName);
        ColumnConfig.Setting colInfo = (ColumnConfig.Setting) columnSettings.get(colName);
        if (!ConfigUtil.isEmpty(colInfo.value)) {
          labels.put(colName, colInfo.value);
        }
      }

    }

  }
}
