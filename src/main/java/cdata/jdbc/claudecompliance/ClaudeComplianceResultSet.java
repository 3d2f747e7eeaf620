/*
 * Presents rows already read into memory as a JDBC result set. The statement builds it with the
 * columns in select order and one Hashtable per row, keyed by ConfigUtil.normalize of each column
 * name. The cursor moves only forward, through next(). Every typed getter reads through getObject,
 * which checks that the set is open, that the cursor sits on a row and that the index is in range,
 * then records wasNull. Getters by label first turn the label into an index with findColumn, and
 * anything that scrolls, updates, streams or needs a calendar or type map throws the statement's
 * SQLFeatureNotSupportedException.
 */
package cdata.jdbc.claudecompliance;

import ValnoTro.TypeConverter;
import ValnoTro.ColumnNode;
import ValnoTro.ConfigUtil;
import ValnoTro.FeedException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The rows of a query, forward only and read only. A value is read by its column's type; asking
 * for another type converts it as its text reads.
 */
public class ClaudeComplianceResultSet implements ResultSet {
	/**
	 * The statement that built this set, handed back by getStatement; nothing else in the set
	 * reads it.
	 */
	private final ClaudeComplianceStatement statement;
	/**
	 * Columns in result order: index 1 is columns[0]. Their names, once normalized, are the keys
	 * into each row.
	 */
	private final ColumnNode[] columns;
	/**
	 * One Hashtable per row, in the order the statement produced them. A column with no value has
	 * no entry, because a Hashtable holds no null, so a missing key reads as SQL NULL.
	 */
	private final List<Hashtable<String, Object>> rows;
	/**
	 * Built once from the same table name and columns, so getMetaData always hands back the same
	 * object.
	 */
	private final ClaudeComplianceResultSetMetaData metaData;
	/**
	 * 0 before the first row, 1 to rows.size() on a row, and rows.size() + 1 after the last.
	 * next() never moves it past that last value.
	 */
	private int position = 0;
	/**
	 * Set by every getObject call, and so by every typed getter, since they all read through it.
	 * It reports only the last value read.
	 */
	private boolean wasNull;
	/**
	 * Set by close(). Only next() and getObject check it, so the typed getters refuse a closed set
	 * through getObject.
	 */
	private boolean closed;

	/**
	 * Takes the list as given. The statement may pass a subList view after applying its row cap.
	 */
	ClaudeComplianceResultSet(ClaudeComplianceStatement statement, String table, ColumnNode[] columns, List<Hashtable<String, Object>> rows) {
		this.statement = statement;
		this.columns = columns;
		this.rows = rows;
		this.metaData = new ClaudeComplianceResultSetMetaData(table, columns);
	}

	/**
	 * Returns rather than throws, so callers write throw unsupported(...) and the compiler sees
	 * that the method ends there. The message is built by the statement's helper.
	 */
	private static SQLException unsupported(String what) {
		return ClaudeComplianceStatement.unsupported(what);
	}

	private void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The result set is closed.");
		}
	}

	/**
	 * Steps forward only while position is at most rows.size(), so calls after the end leave it at
	 * rows.size() + 1 and keep returning false. With two rows: 0→1 gives true, 1→2 gives true, 2→3
	 * gives false, then it stays 3 and gives false again. With no rows the first call moves 0→1
	 * and returns false.
	 */
	public boolean next() throws SQLException {
		checkOpen();
		if (position <= rows.size()) {
			position++;
		}
		return position <= rows.size();
	}

	/**
	 * Only marks the set closed; closing twice does no harm.
	 */
	public void close() {
		closed = true;
	}

	public boolean wasNull() {
		return wasNull;
	}

	/**
	 * Compares the label with each column name through ConfigUtil.equalsIgnoreCase and returns the
	 * first match as a 1-based index. With two columns of the same name, the earlier one wins.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		for (int i = 0; i < columns.length; i++) {
			if (ConfigUtil.equalsIgnoreCase(columns[i].getName(), columnLabel)) {
				return i + 1;
			}
		}
		throw new SQLException("The result has no column '" + columnLabel + "'.");
	}

	public Object getObject(int columnIndex) throws SQLException {
		checkOpen();
		// The cursor check comes before the column check. Before the first next() or after the
		// end, any column index fails with the cursor message.
		if (position < 1 || position > rows.size()) {
			throw new SQLException("The cursor is not on a row.");
		}
		if (columnIndex < 1 || columnIndex > columns.length) {
			throw new SQLException("The result has no column " + columnIndex + ".");
		}
		// The key is normalized the same way the statement normalized it when it built the row. A
		// column the row lacks gives null.
		Object value = rows.get(position - 1).get(ConfigUtil.normalize(columns[columnIndex - 1].getName()));
		// Set before returning, so after a getter that maps null to 0 or false, wasNull() still
		// tells a real 0 or false from NULL.
		wasNull = value == null;
		return value;
	}

	public String getString(int columnIndex) throws SQLException {
		// Hands the stored value, of whatever type the column was parsed to, to
		// TypeConverter.toText.
		return TypeConverter.toText(getObject(columnIndex));
	}

	/**
	 * Shared by every numeric getter. Null stays null, a Boolean becomes 1 or 0, and anything else
	 * is read from its trimmed text, so a value stored as " 42 " still reads as 42. Text that is
	 * not a number, such as "abc", is refused with an SQLException rather than a
	 * NumberFormatException.
	 */
	private BigDecimal getNumber(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new SQLException("The value '" + value + "' is not a number.");
		}
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// NULL reads as false. A Boolean is used as it is; for any other value, its text goes to
		// ConfigUtil.parseBoolean with false as the default.
		return value != null && (value instanceof Boolean ? (Boolean) value : ConfigUtil.parseBoolean(value.toString(), false));
	}

	/**
	 * NULL reads as 0. Narrowing goes through BigDecimal, which drops the fraction toward zero and
	 * keeps only the low-order bits of a value too big for the type. So "-2.9" gives -2 from
	 * getInt, and 300 gives 44 from getByte.
	 */
	public byte getByte(int columnIndex) throws SQLException { BigDecimal n = getNumber(columnIndex); return n == null ? 0 : n.byteValue(); }
	public short getShort(int columnIndex) throws SQLException { BigDecimal n = getNumber(columnIndex); return n == null ? 0 : n.shortValue(); }
	public int getInt(int columnIndex) throws SQLException { BigDecimal n = getNumber(columnIndex); return n == null ? 0 : n.intValue(); }
	public long getLong(int columnIndex) throws SQLException { BigDecimal n = getNumber(columnIndex); return n == null ? 0 : n.longValue(); }
	/**
	 * float and double come from BigDecimal's floatValue and doubleValue, which round to the
	 * nearest value the type can hold. NULL again reads as 0.
	 */
	public float getFloat(int columnIndex) throws SQLException { BigDecimal n = getNumber(columnIndex); return n == null ? 0 : n.floatValue(); }
	public double getDouble(int columnIndex) throws SQLException { BigDecimal n = getNumber(columnIndex); return n == null ? 0 : n.doubleValue(); }
	/**
	 * Returns the parsed BigDecimal itself, so NULL stays null here instead of 0, and a Boolean
	 * column gives BigDecimal.ONE or ZERO.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return getNumber(columnIndex); }

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// A stored Timestamp is returned untouched. Any other value's text is parsed as a datetime
		// by TypeConverter, and its FeedException is rethrown as an SQLException that keeps the
		// message and the cause.
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		try {
			return (Timestamp) TypeConverter.parse(value.toString(), "datetime");
		} catch (FeedException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public Date getDate(int columnIndex) throws SQLException {
		Timestamp value = getTimestamp(columnIndex);
		// Built from the timestamp's milliseconds, so getDate follows the same parsing and NULL
		// rules as getTimestamp and does no date parsing of its own.
		return value == null ? null : new Date(value.getTime());
	}

	/**
	 * Each label getter resolves the label with findColumn and then reads by index. An unknown
	 * label therefore fails with the no-column message before the cursor is looked at.
	 */
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }

	public ResultSetMetaData getMetaData() { return metaData; }
	/**
	 * No warnings are ever recorded, so this is always null and clearing them does nothing.
	 */
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	/**
	 * With no rows, every position test is false, even though next() still moves position from 0
	 * to 1.
	 */
	public boolean isBeforeFirst() { return position == 0 && !rows.isEmpty(); }
	public boolean isAfterLast() { return position > rows.size() && !rows.isEmpty(); }
	public boolean isFirst() { return position == 1 && !rows.isEmpty(); }
	/**
	 * True on the last row itself, not after it. With one row, both isFirst and isLast are true at
	 * position 1.
	 */
	public boolean isLast() { return position == rows.size() && !rows.isEmpty(); }
	/**
	 * Before the first row the position is already 0. After the last it is rows.size() + 1, which
	 * is reported as 0.
	 */
	public int getRow() { return position <= rows.size() ? position : 0; }
	public int getType() { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getFetchDirection() { return FETCH_FORWARD; }
	/**
	 * Forward is accepted and ignored; any other direction throws.
	 */
	public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw unsupported("setFetchDirection"); }
	/**
	 * The size is accepted but not kept, since every row is already in memory; getFetchSize always
	 * reports 0.
	 */
	public void setFetchSize(int rows) { }
	public int getFetchSize() { return 0; }
	public Statement getStatement() { return statement; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public boolean isClosed() { return closed; }

	/**
	 * From here on, each method either throws the feature-not-supported exception or delegates.
	 * The message names the operation, so a caller can tell which one was refused.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw unsupported("getBigDecimal with a scale"); }
	public byte[] getBytes(int columnIndex) throws SQLException { throw unsupported("getBytes"); }
	/**
	 * Times are refused altogether, with or without a calendar, while getTimestamp and getDate
	 * work.
	 */
	public Time getTime(int columnIndex) throws SQLException { throw unsupported("getTime"); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { throw unsupported("getAsciiStream"); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported("getUnicodeStream"); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException { throw unsupported("getBinaryStream"); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw unsupported("getBigDecimal with a scale"); }
	public byte[] getBytes(String columnLabel) throws SQLException { throw unsupported("getBytes"); }
	public Time getTime(String columnLabel) throws SQLException { throw unsupported("getTime"); }
	public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported("getAsciiStream"); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported("getUnicodeStream"); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported("getBinaryStream"); }
	public String getCursorName() throws SQLException { throw unsupported("getCursorName"); }
	public Reader getCharacterStream(int columnIndex) throws SQLException { throw unsupported("getCharacterStream"); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported("getCharacterStream"); }
	/**
	 * No scrolling: only next() moves the cursor, so positioning methods and previous() all throw.
	 */
	public void beforeFirst() throws SQLException { throw unsupported("beforeFirst"); }
	public void afterLast() throws SQLException { throw unsupported("afterLast"); }
	public boolean first() throws SQLException { throw unsupported("first"); }
	public boolean last() throws SQLException { throw unsupported("last"); }
	public boolean absolute(int row) throws SQLException { throw unsupported("absolute"); }
	public boolean relative(int rows) throws SQLException { throw unsupported("relative"); }
	public boolean previous() throws SQLException { throw unsupported("previous"); }
	public boolean rowUpdated() throws SQLException { throw unsupported("rowUpdated"); }
	public boolean rowInserted() throws SQLException { throw unsupported("rowInserted"); }
	public boolean rowDeleted() throws SQLException { throw unsupported("rowDeleted"); }
	/**
	 * Every update method and the insert and row-move methods share the message "Updates", which
	 * keeps the set read-only.
	 */
	public void updateNull(int columnIndex) throws SQLException { throw unsupported("Updates"); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported("Updates"); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported("Updates"); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported("Updates"); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported("Updates"); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported("Updates"); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported("Updates"); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported("Updates"); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported("Updates"); }
	public void updateString(int columnIndex, String x) throws SQLException { throw unsupported("Updates"); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported("Updates"); }
	public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported("Updates"); }
	public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported("Updates"); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported("Updates"); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported("Updates"); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported("Updates"); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw unsupported("Updates"); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported("Updates"); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported("Updates"); }
	public void updateNull(String columnLabel) throws SQLException { throw unsupported("Updates"); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported("Updates"); }
	public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported("Updates"); }
	public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported("Updates"); }
	public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported("Updates"); }
	public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported("Updates"); }
	public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported("Updates"); }
	public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported("Updates"); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported("Updates"); }
	public void updateString(String columnLabel, String x) throws SQLException { throw unsupported("Updates"); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported("Updates"); }
	public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported("Updates"); }
	public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported("Updates"); }
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported("Updates"); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported("Updates"); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported("Updates"); }
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw unsupported("Updates"); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported("Updates"); }
	public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported("Updates"); }
	public void insertRow() throws SQLException { throw unsupported("Updates"); }
	public void updateRow() throws SQLException { throw unsupported("Updates"); }
	public void deleteRow() throws SQLException { throw unsupported("Updates"); }
	public void refreshRow() throws SQLException { throw unsupported("refreshRow"); }
	public void cancelRowUpdates() throws SQLException { throw unsupported("Updates"); }
	public void moveToInsertRow() throws SQLException { throw unsupported("Updates"); }
	public void moveToCurrentRow() throws SQLException { throw unsupported("Updates"); }
	/**
	 * A type map is refused rather than ignored, so a caller never gets a value in a class other
	 * than the one stored.
	 */
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw unsupported("getObject with a type map"); }
	public Ref getRef(int columnIndex) throws SQLException { throw unsupported("getRef"); }
	public Blob getBlob(int columnIndex) throws SQLException { throw unsupported("getBlob"); }
	public Clob getClob(int columnIndex) throws SQLException { throw unsupported("getClob"); }
	public Array getArray(int columnIndex) throws SQLException { throw unsupported("getArray"); }
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw unsupported("getObject with a type map"); }
	public Ref getRef(String columnLabel) throws SQLException { throw unsupported("getRef"); }
	public Blob getBlob(String columnLabel) throws SQLException { throw unsupported("getBlob"); }
	public Clob getClob(String columnLabel) throws SQLException { throw unsupported("getClob"); }
	public Array getArray(String columnLabel) throws SQLException { throw unsupported("getArray"); }
	/**
	 * The calendar overloads throw instead of falling back to the plain getters, so a caller's
	 * time zone is never silently dropped.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw unsupported("getDate with a calendar"); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw unsupported("getDate with a calendar"); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw unsupported("getTime"); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw unsupported("getTime"); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw unsupported("getTimestamp with a calendar"); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw unsupported("getTimestamp with a calendar"); }
	public URL getURL(int columnIndex) throws SQLException { throw unsupported("getURL"); }
	public URL getURL(String columnLabel) throws SQLException { throw unsupported("getURL"); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported("Updates"); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported("Updates"); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported("Updates"); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported("Updates"); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported("Updates"); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported("Updates"); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported("Updates"); }
	public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported("Updates"); }
	public RowId getRowId(int columnIndex) throws SQLException { throw unsupported("getRowId"); }
	public RowId getRowId(String columnLabel) throws SQLException { throw unsupported("getRowId"); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported("Updates"); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported("Updates"); }
	public void updateNString(int columnIndex, String nString) throws SQLException { throw unsupported("Updates"); }
	public void updateNString(String columnLabel, String nString) throws SQLException { throw unsupported("Updates"); }
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw unsupported("Updates"); }
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw unsupported("Updates"); }
	public NClob getNClob(int columnIndex) throws SQLException { throw unsupported("getNClob"); }
	public NClob getNClob(String columnLabel) throws SQLException { throw unsupported("getNClob"); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported("getSQLXML"); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported("getSQLXML"); }
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw unsupported("Updates"); }
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw unsupported("Updates"); }
	/**
	 * The N-variants go through getString, so they give the same text and set wasNull the same
	 * way.
	 */
	public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return getString(columnLabel); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported("getNCharacterStream"); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported("getNCharacterStream"); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw unsupported("Updates"); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported("Updates"); }
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updates"); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported("Updates"); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported("Updates"); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported("Updates"); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported("Updates"); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported("Updates"); }
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updates"); }
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw unsupported("Updates"); }
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw unsupported("Updates"); }
	public void updateClob(int columnIndex, Reader reader) throws SQLException { throw unsupported("Updates"); }
	public void updateClob(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updates"); }
	public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw unsupported("Updates"); }
	public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw unsupported("Updates"); }
	/**
	 * Conversion to a requested class is refused; getObject without a class gives the stored
	 * value.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw unsupported("getObject with a class"); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw unsupported("getObject with a class"); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to this class or to an interface it implements; there is no inner object.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The result set does not wrap " + iface.getName() + ".");
	}

	/**
	 * Agrees with unwrap: true exactly when unwrap would succeed.
	 */
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
