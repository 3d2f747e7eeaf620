/*
 * Plain holder for the driver and URL of a connection, filled by initialize and setUrl.
 */
package ValnoTro;

import java.sql.Driver;
import java.util.Properties;

/**
 * Records how a connection was opened: the driver and the URL.
 */
public class ConnectionInitializer {
	private Driver driver;
	/**
	 * Stays null until setUrl is called; initialize does not set it.
	 */
	private String url;

	public void initialize(Driver driver, Properties properties) {
		this.driver = driver;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Driver getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}
}
