package ValnoTro;

import java.util.Hashtable;

/**
 * The settings of one connection: the properties as defined (defaults, supplied values and URL
 * values merged, keys normalized) and as the caller corrected them, with the connection string
 * they came from.
 */
public class ConnectionConfig2 implements ConnectionProperties {
	private final String kind;
	private final String connectionString;
	private final Hashtable<String, Object> defined;
	private final Hashtable<String, Object> corrected;

	public ConnectionConfig2(String kind, String connectionString, Hashtable<String, Object> defined, Hashtable<String, Object> corrected) {
		this.kind = kind;
		this.connectionString = connectionString;
		this.defined = defined;
		this.corrected = corrected;
	}

	public String getKind() {
		return kind;
	}

	public String getConnectionString() {
		return connectionString;
	}

	/**
	 * The value of a property by any spelling of its name ("Page Size", "page_size", "PageSize").
	 */
	public Object getValue(String name) {
		return defined.get(ConfigUtil.normalize(name));
	}

	public String getProperty(String name) {
		Object value = getValue(name);
		return value == null ? null : value.toString();
	}
}
