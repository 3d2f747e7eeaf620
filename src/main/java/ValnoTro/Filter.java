/*
 * setTerms and setConditions (and optionally setOptions and setKeyIndex) must be called before
 * process, which drives one readRow call per row. Every row is built in the same session accessor,
 * so each row exists only until the next readRow replaces its fields. The options therefore have
 * to take a row while their process call runs.
 */
package ValnoTro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the rows of a JSON response into the session's accessor, one at a time. The terms are the
 * paths of the rows (an array gives a row per element, an object one row); the conditions map a
 * path to the field it fills. A path under a term is read in each row ("term/*" gives the whole row
 * as JSON), any other path once from the document and set in every row. The options see each row.
 */
public class Filter {
    private final Session session;
    private Hashtable<String, String> conditions = new Hashtable<String, String>();
    private ArrayList<String> terms = new ArrayList<String>();
    private FilterOptions options;
    private HashMap keyIndex;

    public Filter(Session session) {
        this.session = session;
    }

    public void setConditions(Hashtable<String, String> conditions) {
        this.conditions = conditions;
    }

    public void setTerms(ArrayList<String> terms) {
        this.terms = terms;
    }

    public void setOptions(FilterOptions options) {
        this.options = options;
    }

    /**
     * The key index of rows already read, so that the rows of later pages keep it.
     */
    public void setKeyIndex(HashMap keyIndex) {
        this.keyIndex = keyIndex;
    }

    /**
     * Reads the rows of the JSON text.
     */
    public void process(String json) throws FeedException {
        JsonDocument doc = new JsonDocument();
        doc.setLenient(true);
        doc.load(json);
        ItemAccessor accessor = session.getAccessor();
        accessor.setItemFlag(true);
        // The key index from earlier pages is restored before any row of this page is read.
        if (keyIndex != null) {
            accessor.setAttributes(keyIndex);
        }
        for (int t = 0; t < terms.size(); t++) {
            String term = terms.get(t);
            if (ConfigUtil.isEmpty(term) || !doc.select(term)) {
                continue;
            }
            // When the selected node's type is 0, the term itself is the single row.
            if (doc.getNodeType() == 0) {
                readRow(doc, accessor, term, term);
                continue;
            }
            // The count is taken before the rows are read, because readRow's select calls move the
            // document's selection. Rows are numbered from 1: three children of data give
            // data/[1], data/[2] and data/[3].
            int count = doc.getChildCount();
            for (int i = 1; i <= count; i++) {
                readRow(doc, accessor, term, term + "/[" + i + "]");
            }
        }
    }

    private void readRow(JsonDocument doc, ItemAccessor accessor, String term, String rowPath) throws FeedException {
        // A new field list for each row keeps the previous row's values from carrying over.
        accessor.setFieldValues(new Vector());
        for (Enumeration<String> e = conditions.keys(); e.hasMoreElements(); ) {
            String path = e.nextElement();
            String read = path;
            if (path.equals(term + "/*")) {
                read = rowPath;
            } else if (path.startsWith(term + "/")) {
                // A path under the term is moved onto the current row: term data, path data/name
                // and row data/[2] read data/[2]/name.
                read = rowPath + path.substring(term.length());
            }
            // A path that selects nothing sets its field to null, and a value of node type 2 is
            // decoded. Hashtable enumeration gives the fields in no fixed order.
            String value = doc.select(read) ? doc.getValue() : null;
            if (value != null && doc.getNodeType() == 2) {
                value = ConfigUtil.decodeText(value, true);
            }
            accessor.setField(conditions.get(path), value);
        }
        if (options != null) {
            options.process(session);
        }
    }
}
