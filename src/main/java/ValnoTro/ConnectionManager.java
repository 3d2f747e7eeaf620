package ValnoTro;

import java.util.Hashtable;

/**
 * Keeps the configurations of the driver's connections by their connection string, so that a
 * connection string already seen reuses its configuration.
 */
public final class ConnectionManager {
	private static final ConnectionManager INSTANCE = new ConnectionManager();
	private final Hashtable<String, ConnectionConfig2> configurations = new Hashtable<String, ConnectionConfig2>();

	private ConnectionManager() {
	}

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The configuration registered for the connection string, or null.
	 */
	public ConnectionConfig2 find(String connectionString) {
		return connectionString == null ? null : configurations.get(connectionString);
	}

	/**
	 * The configuration registered for the connection string, else a new one built from the
	 * properties and registered under it.
	 */
	public synchronized Object createConfiguration(String kind, String connectionString, Hashtable<String, Object> defined, Hashtable<String, Object> corrected) {
		ConnectionConfig2 config = find(connectionString);
		if (config == null) {
			config = new ConnectionConfig2(defined);
			configurations.put(connectionString, config);
		}
		return config;
	}
}
