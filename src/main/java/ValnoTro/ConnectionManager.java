/*
 * Singleton factory that wraps an already merged property table in a new ConnectionConfiguration
 * on every call. Because find never returns a kept one, callers build a fresh configuration each
 * time.
 */
package ValnoTro;

import java.util.Hashtable;

/**
 * Builds the configurations of the driver's connections. It keeps none, so that each connection
 * runs with the properties it was given.
 */
public final class ConnectionManager {
	/**
	 * Created eagerly; the instance has no fields, so sharing it across threads needs no locking.
	 */
	private static final ConnectionManager INSTANCE = new ConnectionManager();

	private ConnectionManager() {
	}

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The configuration kept for the connection string: none is kept, so always null.
	 */
	public ConnectionConfiguration find(String connectionString) {
		return null;
	}

	/**
	 * A new configuration built from the properties.
	 */
	public Object createConfiguration(String kind, String connectionString, Hashtable<String, Object> defined, Hashtable<String, Object> corrected) {
		// The configuration reads only the defined table.
		return new ConnectionConfiguration(defined);
	}
}
