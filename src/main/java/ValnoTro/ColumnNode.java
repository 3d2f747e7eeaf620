/*
 * Pairs a script element's name with its attribute table, which the query code reads through
 * getProperty.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * A column or parameter of a table script: its name and the attributes of its element
 * (xs:type, key, other:xPath, other:filterable, ...).
 */
public class ColumnNode {
    private final String name;
    /**
     * Kept as passed in, so later changes to the table show through getProperty.
     */
    private final Hashtable<String, String> attributes;

    public ColumnNode(String name, Hashtable<String, String> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    /**
     * The attribute's value, or null when the element does not have it.
     */
    public String getProperty(String attribute) {
        return attributes.get(attribute);
    }

    /**
     * True for a key column (key="true"): given a value, it names one entity, whose path a
     * {placeholder} of the table's template takes. (URI_PATH columns are other:paramtype's.)
     */
    public boolean isPathParameter() {
        // A missing key attribute counts as false, the fallback passed to parseBoolean.
        return ConfigUtil.parseBoolean(getProperty("key"), false);
    }
}
