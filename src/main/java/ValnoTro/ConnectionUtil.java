/*
 * Static bridges between the driver's connection class and JDBC: a null connection string becomes
 * empty, and any error becomes an SQLException.
 */
package ValnoTro;

import cdata.jdbc.claudecompliance.ClaudeComplianceConnection;

import java.sql.SQLException;

/**
 * Connection helpers of the driver.
 */
public final class ConnectionUtil {

	private ConnectionUtil() {
	}

	/**
	 * The connection string to parse for the part of a URL after its prefix.
	 */
	public static String resolveConnectionString(String dataPart) {
		return dataPart == null ? "" : dataPart;
	}

	public static Object getInitializer(ClaudeComplianceConnection connection) {
		return connection.getInitializer();
	}

	/**
	 * An SQLException stays as it is; any other error becomes one with its message.
	 */
	public static SQLException toSQLException(Exception e) {
		// The same instance is returned, so its SQLState and vendor code are kept. Any other error
		// is wrapped with its message, or its class name when it has none, and keeps it as the
		// cause.
		if (e instanceof SQLException) {
			return (SQLException) e;
		}
		return new SQLException(ConfigUtil.getErrorMessage(e), e);
	}
}
