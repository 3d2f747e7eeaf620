package cdata.jdbc.claudecompliance;

import ValnoTro.ColumnNode;
import ValnoTro.ConfigUtil;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a result, typed by their xs:type.
 */
public class ClaudeComplianceResultSetMetaData implements ResultSetMetaData {
	private final String table;
	private final ColumnNode[] columns;

	ClaudeComplianceResultSetMetaData(String table, ColumnNode[] columns) {
		this.table = table;
		this.columns = columns;
	}

	private ColumnNode column(int column) throws SQLException {
		if (column < 1 || column > columns.length) {
			throw new SQLException("The result has no column " + column + ".");
		}
		return columns[column - 1];
	}

	private String type(int column) throws SQLException {
		String type = column(column).getProperty("xs:type");
		return type == null ? "string" : type.toLowerCase();
	}

	public int getColumnCount() { return columns.length; }
	public boolean isAutoIncrement(int column) { return false; }
	public boolean isCaseSensitive(int column) throws SQLException { return getColumnType(column) == Types.VARCHAR; }
	public boolean isSearchable(int column) { return true; }
	public boolean isCurrency(int column) { return false; }

	public int isNullable(int column) throws SQLException {
		return ConfigUtil.parseBoolean(column(column).getProperty("isnullable"), false) ? columnNullable : columnNullableUnknown;
	}

	public boolean isSigned(int column) throws SQLException {
		int type = getColumnType(column);
		return type == Types.BIGINT || type == Types.INTEGER || type == Types.DECIMAL;
	}

	/**
	 * The characters getString gives at most: an ISO-8601 instant for datetimes, "false" for
	 * booleans, a sign and the digits for numbers, the precision for text.
	 */
	public int getColumnDisplaySize(int column) throws SQLException {
		switch (getColumnType(column)) {
		case Types.TIMESTAMP: return 30;
		case Types.BIGINT: return 20;
		case Types.INTEGER: return 11;
		case Types.BOOLEAN: return 5;
		default: return getPrecision(column);
		}
	}
	public String getColumnLabel(int column) throws SQLException { return column(column).getName(); }
	public String getColumnName(int column) throws SQLException { return column(column).getName(); }
	public String getSchemaName(int column) { return ""; }

	/**
	 * The size of the fixed-size types; for text, the column's columnsize, else no maximum (the
	 * API's strings have no declared length).
	 */
	public int getPrecision(int column) throws SQLException {
		switch (getColumnType(column)) {
		case Types.TIMESTAMP: return 23;
		case Types.BIGINT: return 19;
		case Types.INTEGER: return 10;
		case Types.BOOLEAN: return 1;
		default:
			String size = column(column).getProperty("columnsize");
			return size == null ? Integer.MAX_VALUE : Integer.parseInt(size.trim());
		}
	}

	public int getScale(int column) { return 0; }
	public String getTableName(int column) { return table; }
	public String getCatalogName(int column) { return ""; }

	public int getColumnType(int column) throws SQLException {
		switch (type(column)) {
		case "datetime":
		case "date": return Types.TIMESTAMP;
		case "long": return Types.BIGINT;
		case "int":
		case "integer": return Types.INTEGER;
		case "bool":
		case "boolean": return Types.BOOLEAN;
		case "decimal":
		case "double": return Types.DECIMAL;
		default: return Types.VARCHAR;
		}
	}

	public String getColumnTypeName(int column) throws SQLException { return type(column); }
	public boolean isReadOnly(int column) { return true; }
	public boolean isWritable(int column) { return false; }
	public boolean isDefinitelyWritable(int column) { return false; }

	public String getColumnClassName(int column) throws SQLException {
		switch (getColumnType(column)) {
		case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
		case Types.BIGINT: return Long.class.getName();
		case Types.INTEGER: return Integer.class.getName();
		case Types.BOOLEAN: return Boolean.class.getName();
		case Types.DECIMAL: return java.math.BigDecimal.class.getName();
		default: return String.class.getName();
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
