/*
 * Parses a SQL string once, at construction, into a SqlStatement whose parameter list holds the
 * values for its ? markers, then runs that statement through the inherited run method on each
 * execution. Every accepted setter funnels into setObject(int, Object), which checks the index and
 * stores the value inside the parsed statement. Bound values therefore persist across executions
 * until they are overwritten or cleared. Timestamps and dates are turned into text before they are
 * stored, while byte, stream, LOB, time, batch, update and metadata calls throw the exception
 * built by the inherited unsupported helper.
 */
package cdata.jdbc.claudecompliance;

import ValnoTro.ConnectionUtil;
import ValnoTro.SqlParser;
import ValnoTro.SqlStatement;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement parsed once, whose ? markers take their values as parameters.
 */
public class ClaudeCompliancePreparedStatement extends ClaudeComplianceStatement implements PreparedStatement {
	/**
	 * Parsed once and never replaced; setters mutate its parameter objects in place, so each later
	 * executeQuery sees the values left by the most recent setters.
	 */
	private final SqlStatement statement;

	/**
	 * Any parser failure is converted by ConnectionUtil into an SQLException, so malformed SQL
	 * fails when the statement is prepared rather than when it is executed.
	 */
	ClaudeCompliancePreparedStatement(ClaudeComplianceConnection connection, String sql) throws SQLException {
		super(connection);
		try {
			this.statement = new SqlParser().parse(sql);
		} catch (Exception e) {
			throw ConnectionUtil.toSQLException(e);
		}
	}

	public ResultSet executeQuery() throws SQLException {
		checkOpen();
		try {
			// Runs with whatever values the parameters currently hold; nothing here checks that
			// every marker was set before running.
			return run(statement);
		} catch (Exception e) {
			throw ConnectionUtil.toSQLException(e);
		}
	}

	/**
	 * Always returns true because it delegates to executeQuery; the ResultSet that call returns is
	 * not kept in this method, and failures propagate as SQLException.
	 */
	public boolean execute() throws SQLException {
		executeQuery();
		return true;
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		checkOpen();
		// Indexes are 1-based: with three markers, 0 and 4 throw, while 3 maps to list slot 2 on
		// the next line.
		if (parameterIndex < 1 || parameterIndex > statement.getParameters().size()) {
			throw new SQLException("The statement has no parameter " + parameterIndex + ".");
		}
		statement.getParameters().get(parameterIndex - 1).setValue(x);
	}

	public void clearParameters() throws SQLException {
		// Goes through setObject, so on a closed statement it throws from checkOpen; with no
		// markers the loop body never runs.
		for (int i = 1; i <= statement.getParameters().size(); i++) {
			setObject(i, null);
		}
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException { setObject(parameterIndex, null); }
	public void setBoolean(int parameterIndex, boolean x) throws SQLException { setObject(parameterIndex, x); }
	/**
	 * Byte and short values are widened and stored as Integer, not Byte or Short.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException { setObject(parameterIndex, (int) x); }
	public void setShort(int parameterIndex, short x) throws SQLException { setObject(parameterIndex, (int) x); }
	public void setInt(int parameterIndex, int x) throws SQLException { setObject(parameterIndex, x); }
	public void setLong(int parameterIndex, long x) throws SQLException { setObject(parameterIndex, x); }
	public void setFloat(int parameterIndex, float x) throws SQLException { setObject(parameterIndex, x); }
	public void setDouble(int parameterIndex, double x) throws SQLException { setObject(parameterIndex, x); }
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { setObject(parameterIndex, x); }
	public void setString(int parameterIndex, String x) throws SQLException { setObject(parameterIndex, x); }
	public void setNString(int parameterIndex, String value) throws SQLException { setObject(parameterIndex, value); }

	/**
	 * Datetimes are bound as ISO-8601 text in UTC, as the API reads them.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { setObject(parameterIndex, x == null ? null : x.toInstant().toString()); }
	/**
	 * java.sql.Date.toString yields yyyy-mm-dd text with no time or zone part, unlike
	 * setTimestamp, whose Instant text is in UTC and ends in Z.
	 */
	public void setDate(int parameterIndex, Date x) throws SQLException { setObject(parameterIndex, x == null ? null : x.toString()); }
	/**
	 * The target SQL type is ignored; the value is stored as given, with no conversion.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { setObject(parameterIndex, x); }

	/**
	 * Only queries can run through this class; update counts are never produced.
	 */
	public int executeUpdate() throws SQLException { throw unsupported("executeUpdate"); }
	public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported("setBytes"); }
	/**
	 * Time values are rejected even though dates and timestamps are accepted as text.
	 */
	public void setTime(int parameterIndex, Time x) throws SQLException { throw unsupported("setTime"); }
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("setUnicodeStream"); }
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("setBinaryStream"); }
	public void addBatch() throws SQLException { throw unsupported("addBatch"); }
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported("setRef"); }
	public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported("setBlob"); }
	public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported("setClob"); }
	public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported("setArray"); }
	/**
	 * Column metadata has to be read from the ResultSet returned by executeQuery.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported("getMetaData before executing"); }
	/**
	 * Calendar overloads throw rather than silently ignoring the calendar, so a caller never gets
	 * a zone shift it did not ask for.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw unsupported("setDate with a calendar"); }
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw unsupported("setTime"); }
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw unsupported("setTimestamp with a calendar"); }
	/**
	 * Both sqlType and typeName are ignored; the parameter just holds null, as with the
	 * two-argument setNull.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { setObject(parameterIndex, null); }
	public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported("setURL"); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported("getParameterMetaData"); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported("setRowId"); }
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw unsupported("setNCharacterStream"); }
	public void setNClob(int parameterIndex, NClob value) throws SQLException { throw unsupported("setNClob"); }
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("setClob"); }
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported("setBlob"); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("setNClob"); }
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw unsupported("setSQLXML"); }
	/**
	 * targetSqlType and scaleOrLength are ignored, so a BigDecimal is stored unrounded and a
	 * String is not truncated.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { setObject(parameterIndex, x); }
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("setCharacterStream"); }
	/**
	 * Stream and reader inputs are rejected whether or not a length is given, matching the int and
	 * long length overloads above.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw unsupported("setNCharacterStream"); }
	public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported("setClob"); }
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported("setBlob"); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported("setNClob"); }
}
