/*
 * Read-only view over a normalized property table. A lookup normalizes the requested name the same
 * way, and a non-String value comes back through toString.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * The settings of one connection: the properties as defined (defaults, supplied values and URL
 * values merged, keys normalized).
 */
public class ConnectionConfiguration implements ConnectionProperties {
	private final Hashtable<String, Object> defined;

	public ConnectionConfiguration(Hashtable<String, Object> defined) {
		// The caller's table is kept, not copied, so later changes to it show through.
		this.defined = defined;
	}

	/**
	 * The value of a property by any spelling of its name ("Page Size", "page_size", "PageSize").
	 */
	public String getProperty(String name) {
		Object value = defined.get(ConfigUtil.normalize(name));
		return value == null ? null : value.toString();
	}
}
