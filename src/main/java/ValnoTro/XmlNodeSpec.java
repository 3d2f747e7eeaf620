/*
 * An immutable view of a script's rsb:info element: a name, plus the attribute map as it was
 * passed in, not copied.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * The table spec of a script: the attributes of its rsb:info element (title, other:get,
 * other:relativexpath, other:pagination, ...).
 */
public class XmlNodeSpec {
    private final String name;
    private final Hashtable<String, String> properties;

    public XmlNodeSpec(String name, Hashtable<String, String> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * The table's name, as the script's title gives it.
     */
    public String getName() {
        return name;
    }

    /**
     * The name the table's columns are found under.
     */
    public String getNodePath() {
        // Returns the same value as getName, because the columns are looked up under the table
        // name itself.
        return name;
    }

    /**
     * The attribute's value, or null when rsb:info does not have it.
     */
    public String getProperty(String name) {
        // Hashtable.get throws NullPointerException for a null name, so callers must pass a name.
        return properties.get(name);
    }
}
