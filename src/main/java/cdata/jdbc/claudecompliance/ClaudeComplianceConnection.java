/*
 * Implements java.sql.Connection over a ConnectionConfiguration. It hands out plain and prepared
 * statements and a metadata object, all of which point back to it, and it reads settings such as
 * ReadOnly from the configuration. The only state it changes is a closed flag, set by close or
 * abort. checkOpen guards the supported calls, while every unsupported feature throws
 * SQLFeatureNotSupportedException whether the connection is open or not. Auto-commit and
 * TRANSACTION_NONE are the only settings it accepts, so commit and rollback always fail.
 */
package cdata.jdbc.claudecompliance;

import ValnoTro.ConfigUtil;
import ValnoTro.ConnectionConfiguration;
import ValnoTro.ConnectionInitializer;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection of the driver to the Claude Compliance API, built on its configuration. The API has
 * no transactions: every statement stands alone, so the connection is always in auto-commit mode.
 */
public class ClaudeComplianceConnection implements Connection {
	/**
	 * Fixed at construction; the metadata reaches it through getConfig to load scripts.
	 */
	private final ConnectionConfiguration config;
	/**
	 * Each connection gets its own initializer, and the metadata reads the URL and the driver
	 * object from it.
	 */
	private final ConnectionInitializer initializer = new ConnectionInitializer();
	/**
	 * Only ever goes from false to true; nothing in this class reopens the connection.
	 */
	private boolean closed;

	public ClaudeComplianceConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	public ConnectionConfiguration getConfig() {
		return config;
	}

	public ConnectionInitializer getInitializer() {
		return initializer;
	}

	private static SQLFeatureNotSupportedException unsupported(String what) {
		// Delegates so that both classes word the unsupported-feature exception the same way.
		return ClaudeComplianceStatement.unsupported(what);
	}

	/**
	 * The supported operations call this first, so after close they fail with a plain SQLException
	 * instead of going on.
	 */
	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The connection is closed.");
		}
	}

	public Statement createStatement() throws SQLException {
		checkOpen();
		// Each call makes a new statement bound to this connection; the connection keeps no list
		// of the statements it hands out.
		return new ClaudeComplianceStatement(this);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		checkOpen();
		// The SQL is passed to the statement as it is and is not checked here.
		return new ClaudeCompliancePreparedStatement(this, sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported("prepareCall"); }
	public String nativeSQL(String sql) throws SQLException { throw unsupported("nativeSQL"); }

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkOpen();
		// true is accepted and does nothing, because that is already the state; false is refused.
		if (!autoCommit) {
			throw unsupported("Manual commit");
		}
	}

	public boolean getAutoCommit() throws SQLException {
		checkOpen();
		return true;
	}

	/**
	 * Both fail unconditionally, even on a closed connection, because with auto-commit fixed there
	 * is never any pending work.
	 */
	public void commit() throws SQLException { throw new SQLException("The connection is in auto-commit mode."); }
	public void rollback() throws SQLException { throw new SQLException("The connection is in auto-commit mode."); }

	public void close() {
		// Sets only the flag, so a second call changes nothing. Statements already handed out are
		// not touched here.
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		return new ClaudeComplianceDatabaseMetaData(this);
	}

	/**
	 * A hint only: what may be changed follows the ReadOnly connection property.
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		// The open state is checked and the flag is then ignored; isReadOnly keeps answering from
		// the configuration.
		checkOpen();
	}

	public boolean isReadOnly() throws SQLException {
		checkOpen();
		// With no ReadOnly property, the default of false is used.
		return ConfigUtil.parseBoolean(config.getProperty("ReadOnly"), false);
	}

	public void setCatalog(String catalog) throws SQLException { throw unsupported("setCatalog"); }

	/**
	 * The API has no catalogs.
	 */
	public String getCatalog() throws SQLException {
		checkOpen();
		return null;
	}

	public void setTransactionIsolation(int level) throws SQLException {
		checkOpen();
		// TRANSACTION_NONE, the only level ever reported, is accepted silently; any other level
		// throws.
		if (level != TRANSACTION_NONE) {
			throw unsupported("Transactions");
		}
	}

	public int getTransactionIsolation() throws SQLException {
		checkOpen();
		return TRANSACTION_NONE;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		// No warnings are ever collected, so there is always null to return and nothing to clear.
		return null;
	}

	public void clearWarnings() throws SQLException {
		checkOpen();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported("createStatement"); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported("prepareStatement"); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported("prepareCall"); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported("getTypeMap"); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported("setTypeMap"); }
	public void setHoldability(int holdability) throws SQLException { throw unsupported("setHoldability"); }
	public int getHoldability() throws SQLException { throw unsupported("getHoldability"); }
	public Savepoint setSavepoint() throws SQLException { throw unsupported("Savepoints"); }
	public Savepoint setSavepoint(String name) throws SQLException { throw unsupported("Savepoints"); }
	public void rollback(Savepoint savepoint) throws SQLException { throw unsupported("Savepoints"); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported("Savepoints"); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported("createStatement"); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported("prepareStatement"); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported("prepareCall"); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported("prepareStatement"); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported("prepareStatement"); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported("prepareStatement"); }
	public Clob createClob() throws SQLException { throw unsupported("createClob"); }
	public Blob createBlob() throws SQLException { throw unsupported("createBlob"); }
	public NClob createNClob() throws SQLException { throw unsupported("createNClob"); }
	public SQLXML createSQLXML() throws SQLException { throw unsupported("createSQLXML"); }

	public boolean isValid(int timeout) {
		// Answers from the closed flag alone, without a round trip, so it returns at once whatever
		// timeout is given.
		return !closed;
	}

	/**
	 * These setters throw SQLClientInfoException because the interface lets them throw only that
	 * type.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public String getClientInfo(String name) throws SQLException { throw unsupported("getClientInfo"); }
	public Properties getClientInfo() throws SQLException { throw unsupported("getClientInfo"); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported("createArrayOf"); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported("createStruct"); }
	public void setSchema(String schema) throws SQLException { throw unsupported("setSchema"); }
	public String getSchema() throws SQLException { throw unsupported("getSchema"); }

	public void abort(Executor executor) {
		// Ends the connection at once, just as close does; no executor is needed for that.
		closed = true;
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported("setNetworkTimeout"); }
	public int getNetworkTimeout() throws SQLException { throw unsupported("getNetworkTimeout"); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object is offered: unwrap succeeds for the interfaces and classes it
		// implements, such as Connection, and throws for anything else.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("The connection does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
