/*
 * Writes data items as text to the context output, one item per writeItem call. In the default
 * mode each item gets a numbered banner, then one left-aligned "name : value" line per field that
 * FeedUtils.findField knows. In compact mode (mode 1) the first item fixes the column list and
 * header row, and later items print only their values in that same column order. writeItem resets
 * the per-item strings colName and values, formatItem fills them, and the result is appended to
 * res, which flush writes out and then discards.
 */
package ValnoTro;

import java.util.Arrays;
import java.util.Vector;

public class ConsoleWriter implements OutputHandler {
  /**
   * Width that every cell is padded or cut to; init may replace it, but never with less than 10.
   */
  private int lineWidth = 20;
  private int mode = 0;
  private int count = 0;
  private Vector colNames = null;
  private StringBuffer res = new StringBuffer();
  private int itemNum = 0;
  private String colName = "";
  private String values = "";

  public ConsoleWriter() {
  }

  private void formatItem(DataItem item) {
    Vector metaElemList = item.matchNames(null, false);
    String metaElemArr[] = new String[metaElemList.size()];
    int i=0;
    while (i < metaElemList.size()) {
      String metaElem = (String)metaElemList.elementAt(i);
      metaElemArr[i] = metaElem;
      i++;
    }
    // Sorting gives a fixed alphabetical column order, whatever order the item returns its names
    // in.
    Arrays.sort(metaElemArr);
    if (mode == 0) {
      values += "\n  ##### Item " + itemNum + "#####\n";
      i = 0;
      while (i < metaElemArr.length) {
        String metaElem = metaElemArr[i];
        ItemField field = FeedUtils.findField(metaElem);
        if (field != null) {
          values += "\n" + this.pad(metaElem) + " : " + join(item.findValues(metaElem, true));
        }
        i++;
      }
    } else if (colNames == null) {
      colNames = new Vector();
      i = 0;
      while (i < metaElemArr.length) {
        String metaElem = metaElemArr[i];
        ItemField field = FeedUtils.findField(metaElem);
        // Compact mode skips fields whose type is rss and names with no known field.
        if (field != null && (field.type == null || !field.type.equals("rss"))) {
          colNames.add(metaElem);
          colName += pad(field.name);
          values += pad(join(item.findValues(metaElem, true)));
          count++;
        }
        i++;
      }
      // When that filter leaves no column, every name is taken, labelled by its field name or by
      // the raw name.
      if (count == 0) {
        i = 0;
        while (i < metaElemArr.length) {
          String metaElem = metaElemArr[i];
          ItemField field = FeedUtils.findField(metaElem);          
          colNames.add(metaElem);
          colName += pad(field != null ? field.name : metaElem);
          values += pad(join(item.findValues(metaElem, true)));
          count++;
          i++;
        }
      }
    } else {
      i = 0;
      // Later items print values only for the first item's columns; names the first item lacked
      // are never shown.
      while (i < colNames.size()) {
        String metaElem = (String)colNames.elementAt(i);
        values += pad(join(item.findValues(metaElem, true)));
        i++;
      }
    }
  }

  @Override
  public void writeItem(FeedContext context, DataItem item) throws FeedException {
    this.count = 0;
    itemNum++;
    colName = "";
    values = "";
    formatItem(item);
    // The header row is written once, for the first item; in default mode colName stays empty, so
    // it is just a blank line.
    if (itemNum == 1) {
      res.append(colName + "\n");
    }
    res.append(values + "\n");
    flush(context);
  }

  private void flush(FeedContext context) throws FeedException {
    try {
      byte[] consoleRes = ConfigUtil.toBytes(res.toString());
      // Without an output stream the text is dropped, but the buffer is still reset.
      if ((context).output != null) {
        (context).output.write(consoleRes);
        (context).output.flush();
      }
      res = new StringBuffer();
    } catch (Exception e) {      
      // Any encoding or write failure becomes a FeedException that carries the cause's message.
      throw new FeedException("rsb:console_repsonse", "Unable to write to the console." + "The write failed because of the following error." + ConfigUtil.getErrorMessage(e));
    }
  }

  private String join(Vector fieldValues) {
    String rval = "";
    if (fieldValues != null) {
      if (fieldValues.size() == 1) {
        rval = (String)fieldValues.elementAt(0);
      } else {
        int i=0;
        while (i < fieldValues.size()) {
          if (i != 0) rval += ',';
          // Commas inside a value become '/' so that the comma-joined list can be split apart
          // again.
          rval += ConfigUtil.replaceChars((String)fieldValues.elementAt(i), new char[] { ',' }, '/');
          i++;
        }
      }
    }
    return rval;
  }

  private String pad(String colVal) {
    String ret = colVal;
    if (ret.length() > lineWidth - 1) {
      // Example: with width 20, any value of 20 or more characters keeps 14 of them plus " ..."
      // (18 characters), then is padded to 20.
      ret = ret.substring(0, lineWidth - 6) + " ...";
    }
    while ((lineWidth - ret.length()) > 0) {
      // Default mode pads on the right, so text is left-aligned; compact mode pads on the left, so
      // it is right-aligned.
      if (mode == 0) {
        ret += " ";
      } else {
        ret = " " + ret;
      }
    }
    return ret;
  }

  @Override
  public void init(FeedContext context) throws FeedException {
    if (context.options.compact) {
      mode = 1;
    }
    String width = context.options.width;
    if (width != null) {
      // A width that does not parse gives 0, which keeps the current width; any result below 10 is
      // raised to 10.
      int n = ConfigUtil.parseInt(width, 0);
      if (n != 0) {
        lineWidth = n;
      }
      if (lineWidth < 10) lineWidth = 10;
    }
  }
}
