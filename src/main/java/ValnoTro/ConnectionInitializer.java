package ValnoTro;

import java.sql.Driver;
import java.util.Properties;

/**
 * Records how a connection was opened: the driver, the caller's own properties and the URL.
 */
public class ConnectionInitializer {
	private Driver driver;
	private Properties properties;
	private String url;

	public void initialize(Driver driver, Properties properties) {
		this.driver = driver;
		this.properties = properties;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Driver getDriver() {
		return driver;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getUrl() {
		return url;
	}
}
