/*
 * Answers JDBC metadata calls for one connection. Table, column and key listings run SQL against
 * sys_tables and sys_indexes through that same connection. Procedure listings load .rsb scripts,
 * and column details come from the driver's result set metadata built on each script's columns.
 * Every listing is then packed by result into an in-memory result set of the driver. Fixed answers
 * cover identifiers, versions and transactions.
 */
package cdata.jdbc.claudecompliance;

import ValnoTro.BinaryExpression;
import ValnoTro.ClaudeComplianceSchemas;
import ValnoTro.ColumnNode;
import ValnoTro.ConfigUtil;
import ValnoTro.ConnectionUtil;
import ValnoTro.FeedException;
import ValnoTro.FeedSchema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the driver tells a JDBC client about itself and the API: its views, their columns and keys
 * as the scripts give them (sys_tables, sys_indexes), in results of the engine's ResultSet. The
 * API has no catalogs or schemas, so those arguments narrow nothing. The other calls throw
 * SQLFeatureNotSupportedException.
 */
public class ClaudeComplianceDatabaseMetaData implements DatabaseMetaData {
	/**
	 * All queries and script loads use this connection's configuration, and the queries fail once
	 * it is closed, because prepareStatement checks that.
	 */
	private final ClaudeComplianceConnection connection;

	public ClaudeComplianceDatabaseMetaData(ClaudeComplianceConnection connection) {
		this.connection = connection;
	}

	/**
	 * Uses the same exception form as the connection and statements.
	 */
	private static SQLFeatureNotSupportedException unsupported(String what) {
		return ClaudeComplianceStatement.unsupported(what);
	}

	/**
	 * Each of these unsupported calls throws at once, before reading anything, so a client probing
	 * capabilities must catch SQLFeatureNotSupportedException instead of expecting false.
	 */
	public boolean allProceduresAreCallable() throws SQLException { throw unsupported("allProceduresAreCallable"); }
	public boolean allTablesAreSelectable() throws SQLException { throw unsupported("allTablesAreSelectable"); }
	/**
	 * The URL comes from the connection's initializer, not from the configuration.
	 */
	public String getURL() { return connection.getInitializer().getUrl(); }
	/**
	 * Always null, because the metadata has no user name to report.
	 */
	public String getUserName() { return null; }
	/**
	 * Delegates so that both answers come from the same ReadOnly property and fail the same way on
	 * a closed connection.
	 */
	public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
	public boolean nullsAreSortedHigh() throws SQLException { throw unsupported("nullsAreSortedHigh"); }
	public boolean nullsAreSortedLow() throws SQLException { throw unsupported("nullsAreSortedLow"); }
	public boolean nullsAreSortedAtStart() throws SQLException { throw unsupported("nullsAreSortedAtStart"); }
	public boolean nullsAreSortedAtEnd() throws SQLException { throw unsupported("nullsAreSortedAtEnd"); }
	/**
	 * Fixed strings; nothing here asks the API for a version.
	 */
	public String getDatabaseProductName() { return "Claude Compliance"; }
	public String getDatabaseProductVersion() { return "v1"; }
	/**
	 * Gives the simple class name of the driver object, without its package.
	 */
	public String getDriverName() { return connection.getInitializer().getDriver().getClass().getSimpleName(); }
	/**
	 * Built from the two numbers below, so a major of 1 and a minor of 0 give "1.0".
	 */
	public String getDriverVersion() { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
	public int getDriverMajorVersion() { return connection.getInitializer().getDriver().getMajorVersion(); }
	public int getDriverMinorVersion() { return connection.getInitializer().getDriver().getMinorVersion(); }
	public boolean usesLocalFiles() throws SQLException { throw unsupported("usesLocalFiles"); }
	public boolean usesLocalFilePerTable() throws SQLException { throw unsupported("usesLocalFilePerTable"); }
	/**
	 * Identifiers are reported as kept in mixed case but not told apart by case; only
	 * storesMixedCaseIdentifiers answers true.
	 */
	public boolean supportsMixedCaseIdentifiers() { return false; }
	public boolean storesUpperCaseIdentifiers() { return false; }
	public boolean storesLowerCaseIdentifiers() { return false; }
	public boolean storesMixedCaseIdentifiers() { return true; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported("supportsMixedCaseQuotedIdentifiers"); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { throw unsupported("storesUpperCaseQuotedIdentifiers"); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { throw unsupported("storesLowerCaseQuotedIdentifiers"); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { throw unsupported("storesMixedCaseQuotedIdentifiers"); }
	/**
	 * Tells clients to quote identifiers with a double quote.
	 */
	public String getIdentifierQuoteString() { return "\""; }
	/**
	 * These return empty strings rather than throwing, so clients that build lists from them get
	 * no entries and carry on.
	 */
	public String getSQLKeywords() { return ""; }
	public String getNumericFunctions() { return ""; }
	public String getStringFunctions() { return ""; }
	public String getSystemFunctions() { return ""; }
	public String getTimeDateFunctions() { return ""; }
	public String getSearchStringEscape() throws SQLException { throw unsupported("getSearchStringEscape"); }
	public String getExtraNameCharacters() { return ""; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { throw unsupported("supportsAlterTableWithAddColumn"); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { throw unsupported("supportsAlterTableWithDropColumn"); }
	public boolean supportsColumnAliasing() throws SQLException { throw unsupported("supportsColumnAliasing"); }
	public boolean nullPlusNonNullIsNull() throws SQLException { throw unsupported("nullPlusNonNullIsNull"); }
	public boolean supportsConvert() throws SQLException { throw unsupported("supportsConvert"); }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { throw unsupported("supportsConvert"); }
	public boolean supportsTableCorrelationNames() throws SQLException { throw unsupported("supportsTableCorrelationNames"); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { throw unsupported("supportsDifferentTableCorrelationNames"); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { throw unsupported("supportsExpressionsInOrderBy"); }
	public boolean supportsOrderByUnrelated() throws SQLException { throw unsupported("supportsOrderByUnrelated"); }
	public boolean supportsGroupBy() throws SQLException { throw unsupported("supportsGroupBy"); }
	public boolean supportsGroupByUnrelated() throws SQLException { throw unsupported("supportsGroupByUnrelated"); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { throw unsupported("supportsGroupByBeyondSelect"); }
	public boolean supportsLikeEscapeClause() throws SQLException { throw unsupported("supportsLikeEscapeClause"); }
	public boolean supportsMultipleResultSets() throws SQLException { throw unsupported("supportsMultipleResultSets"); }
	public boolean supportsMultipleTransactions() throws SQLException { throw unsupported("supportsMultipleTransactions"); }
	public boolean supportsNonNullableColumns() throws SQLException { throw unsupported("supportsNonNullableColumns"); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { throw unsupported("supportsMinimumSQLGrammar"); }
	public boolean supportsCoreSQLGrammar() throws SQLException { throw unsupported("supportsCoreSQLGrammar"); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { throw unsupported("supportsExtendedSQLGrammar"); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { throw unsupported("supportsANSI92EntryLevelSQL"); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { throw unsupported("supportsANSI92IntermediateSQL"); }
	public boolean supportsANSI92FullSQL() throws SQLException { throw unsupported("supportsANSI92FullSQL"); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { throw unsupported("supportsIntegrityEnhancementFacility"); }
	public boolean supportsOuterJoins() throws SQLException { throw unsupported("supportsOuterJoins"); }
	public boolean supportsFullOuterJoins() throws SQLException { throw unsupported("supportsFullOuterJoins"); }
	public boolean supportsLimitedOuterJoins() throws SQLException { throw unsupported("supportsLimitedOuterJoins"); }
	public String getSchemaTerm() throws SQLException { throw unsupported("getSchemaTerm"); }
	public String getProcedureTerm() throws SQLException { throw unsupported("getProcedureTerm"); }
	public String getCatalogTerm() throws SQLException { throw unsupported("getCatalogTerm"); }
	public boolean isCatalogAtStart() throws SQLException { throw unsupported("isCatalogAtStart"); }
	public String getCatalogSeparator() throws SQLException { throw unsupported("getCatalogSeparator"); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { throw unsupported("supportsSchemasInDataManipulation"); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { throw unsupported("supportsSchemasInProcedureCalls"); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { throw unsupported("supportsSchemasInTableDefinitions"); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { throw unsupported("supportsSchemasInIndexDefinitions"); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { throw unsupported("supportsSchemasInPrivilegeDefinitions"); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { throw unsupported("supportsCatalogsInDataManipulation"); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { throw unsupported("supportsCatalogsInProcedureCalls"); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { throw unsupported("supportsCatalogsInTableDefinitions"); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { throw unsupported("supportsCatalogsInIndexDefinitions"); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { throw unsupported("supportsCatalogsInPrivilegeDefinitions"); }
	public boolean supportsPositionedDelete() throws SQLException { throw unsupported("supportsPositionedDelete"); }
	public boolean supportsPositionedUpdate() throws SQLException { throw unsupported("supportsPositionedUpdate"); }
	public boolean supportsSelectForUpdate() throws SQLException { throw unsupported("supportsSelectForUpdate"); }
	public boolean supportsStoredProcedures() throws SQLException { throw unsupported("supportsStoredProcedures"); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { throw unsupported("supportsSubqueriesInComparisons"); }
	public boolean supportsSubqueriesInExists() throws SQLException { throw unsupported("supportsSubqueriesInExists"); }
	public boolean supportsSubqueriesInIns() throws SQLException { throw unsupported("supportsSubqueriesInIns"); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { throw unsupported("supportsSubqueriesInQuantifieds"); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { throw unsupported("supportsCorrelatedSubqueries"); }
	public boolean supportsUnion() throws SQLException { throw unsupported("supportsUnion"); }
	public boolean supportsUnionAll() throws SQLException { throw unsupported("supportsUnionAll"); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { throw unsupported("supportsOpenCursorsAcrossCommit"); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { throw unsupported("supportsOpenCursorsAcrossRollback"); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { throw unsupported("supportsOpenStatementsAcrossCommit"); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { throw unsupported("supportsOpenStatementsAcrossRollback"); }
	public int getMaxBinaryLiteralLength() throws SQLException { throw unsupported("getMaxBinaryLiteralLength"); }
	public int getMaxCharLiteralLength() throws SQLException { throw unsupported("getMaxCharLiteralLength"); }
	public int getMaxColumnNameLength() throws SQLException { throw unsupported("getMaxColumnNameLength"); }
	public int getMaxColumnsInGroupBy() throws SQLException { throw unsupported("getMaxColumnsInGroupBy"); }
	public int getMaxColumnsInIndex() throws SQLException { throw unsupported("getMaxColumnsInIndex"); }
	public int getMaxColumnsInOrderBy() throws SQLException { throw unsupported("getMaxColumnsInOrderBy"); }
	public int getMaxColumnsInSelect() throws SQLException { throw unsupported("getMaxColumnsInSelect"); }
	public int getMaxColumnsInTable() throws SQLException { throw unsupported("getMaxColumnsInTable"); }
	public int getMaxConnections() throws SQLException { throw unsupported("getMaxConnections"); }
	public int getMaxCursorNameLength() throws SQLException { throw unsupported("getMaxCursorNameLength"); }
	public int getMaxIndexLength() throws SQLException { throw unsupported("getMaxIndexLength"); }
	public int getMaxSchemaNameLength() throws SQLException { throw unsupported("getMaxSchemaNameLength"); }
	public int getMaxProcedureNameLength() throws SQLException { throw unsupported("getMaxProcedureNameLength"); }
	public int getMaxCatalogNameLength() throws SQLException { throw unsupported("getMaxCatalogNameLength"); }
	public int getMaxRowSize() throws SQLException { throw unsupported("getMaxRowSize"); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { throw unsupported("doesMaxRowSizeIncludeBlobs"); }
	public int getMaxStatementLength() throws SQLException { throw unsupported("getMaxStatementLength"); }
	public int getMaxStatements() throws SQLException { throw unsupported("getMaxStatements"); }
	public int getMaxTableNameLength() throws SQLException { throw unsupported("getMaxTableNameLength"); }
	public int getMaxTablesInSelect() throws SQLException { throw unsupported("getMaxTablesInSelect"); }
	public int getMaxUserNameLength() throws SQLException { throw unsupported("getMaxUserNameLength"); }
	/**
	 * Matches the connection, which accepts only TRANSACTION_NONE and stays in auto-commit mode.
	 */
	public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
	public boolean supportsTransactions() { return false; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { throw unsupported("supportsTransactionIsolationLevel"); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { throw unsupported("supportsDataDefinitionAndDataManipulationTransactions"); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { throw unsupported("supportsDataManipulationTransactionsOnly"); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { throw unsupported("dataDefinitionCausesTransactionCommit"); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { throw unsupported("dataDefinitionIgnoredInTransactions"); }
	/**
	 * Schemas and catalogs cannot be listed: these throw rather than return an empty result, so
	 * tools that list them first must handle the exception.
	 */
	public ResultSet getSchemas() throws SQLException { throw unsupported("getSchemas"); }
	public ResultSet getCatalogs() throws SQLException { throw unsupported("getCatalogs"); }
	/**
	 * Table types cannot be listed here; a client learns them only from the TABLE_TYPE column of
	 * getTables.
	 */
	public ResultSet getTableTypes() throws SQLException { throw unsupported("getTableTypes"); }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw unsupported("getColumnPrivileges"); }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported("getTablePrivileges"); }
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw unsupported("getBestRowIdentifier"); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw unsupported("getVersionColumns"); }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported("getImportedKeys"); }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported("getExportedKeys"); }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw unsupported("getCrossReference"); }
	/**
	 * Type details are not listed, although TYPE_NAME values do appear in getColumns and
	 * getProcedureColumns.
	 */
	public ResultSet getTypeInfo() throws SQLException { throw unsupported("getTypeInfo"); }
	/**
	 * Index details are not offered; key columns are reported only through getPrimaryKeys.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw unsupported("getIndexInfo"); }
	public boolean supportsResultSetType(int type) throws SQLException { throw unsupported("supportsResultSetType"); }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { throw unsupported("supportsResultSetConcurrency"); }
	public boolean ownUpdatesAreVisible(int type) throws SQLException { throw unsupported("ownUpdatesAreVisible"); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { throw unsupported("ownDeletesAreVisible"); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { throw unsupported("ownInsertsAreVisible"); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { throw unsupported("othersUpdatesAreVisible"); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { throw unsupported("othersDeletesAreVisible"); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { throw unsupported("othersInsertsAreVisible"); }
	public boolean updatesAreDetected(int type) throws SQLException { throw unsupported("updatesAreDetected"); }
	public boolean deletesAreDetected(int type) throws SQLException { throw unsupported("deletesAreDetected"); }
	public boolean insertsAreDetected(int type) throws SQLException { throw unsupported("insertsAreDetected"); }
	public boolean supportsBatchUpdates() throws SQLException { throw unsupported("supportsBatchUpdates"); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw unsupported("getUDTs"); }
	/**
	 * Returns the owning connection itself, not a new one.
	 */
	public Connection getConnection() { return connection; }
	public boolean supportsSavepoints() throws SQLException { throw unsupported("supportsSavepoints"); }
	public boolean supportsNamedParameters() throws SQLException { throw unsupported("supportsNamedParameters"); }
	public boolean supportsMultipleOpenResults() throws SQLException { throw unsupported("supportsMultipleOpenResults"); }
	public boolean supportsGetGeneratedKeys() throws SQLException { throw unsupported("supportsGetGeneratedKeys"); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw unsupported("getSuperTypes"); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported("getSuperTables"); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw unsupported("getAttributes"); }
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { throw unsupported("supportsResultSetHoldability"); }
	public int getResultSetHoldability() throws SQLException { throw unsupported("getResultSetHoldability"); }
	public int getDatabaseMajorVersion() throws SQLException { throw unsupported("getDatabaseMajorVersion"); }
	public int getDatabaseMinorVersion() throws SQLException { throw unsupported("getDatabaseMinorVersion"); }
	/**
	 * Fixed at JDBC 4.2 rather than read from the runtime.
	 */
	public int getJDBCMajorVersion() { return 4; }
	public int getJDBCMinorVersion() { return 2; }
	public int getSQLStateType() throws SQLException { throw unsupported("getSQLStateType"); }
	public boolean locatorsUpdateCopy() throws SQLException { throw unsupported("locatorsUpdateCopy"); }
	public boolean supportsStatementPooling() throws SQLException { throw unsupported("supportsStatementPooling"); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported("getRowIdLifetime"); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw unsupported("getSchemas"); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw unsupported("supportsStoredFunctionsUsingCallSyntax"); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw unsupported("autoCommitFailureClosesAllResultSets"); }
	public ResultSet getClientInfoProperties() throws SQLException { throw unsupported("getClientInfoProperties"); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw unsupported("getFunctions"); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw unsupported("getFunctionColumns"); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported("getPseudoColumns"); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw unsupported("generatedKeyAlwaysReturned"); }

	/**
	 * A result with the columns given as name and xs:type pairs.
	 */
	private static ResultSet result(String[] columns, List<Object[]> rows) {
		// Columns come as flat pairs, so {"A","string","B","int"} gives two columns, A typed
		// string and B typed int. An odd trailing entry is dropped by the integer division.
		ColumnNode[] nodes = new ColumnNode[columns.length / 2];
		for (int i = 0; i < nodes.length; i++) {
			Hashtable<String, String> attributes = new Hashtable<String, String>();
			// Each column node gets only an xs:type attribute, so columns built here carry no
			// description or other properties.
			attributes.put("xs:type", columns[2 * i + 1]);
			nodes[i] = new ColumnNode(columns[2 * i], attributes);
		}
		List<Hashtable<String, Object>> out = new ArrayList<Hashtable<String, Object>>();
		for (Object[] row : rows) {
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			// Row cells are read by position, so every row must have at least as many cells as
			// there are columns; extra cells are ignored.
			for (int i = 0; i < nodes.length; i++) {
				// Null cells are left out because a Hashtable cannot hold null values; such a cell
				// is simply absent from the row.
				if (row[i] != null) {
					// Cells are keyed by the normalized column name rather than by their position.
					values.put(ConfigUtil.normalize(nodes[i].getName()), row[i]);
				}
			}
			out.add(values);
		}
		return new ClaudeComplianceResultSet(null, "", nodes, out);
	}

	/**
	 * The views whose names match the pattern (null for all), as sys_tables lists them: name,
	 * type and description.
	 */
	private List<String[]> views(String pattern) throws SQLException {
		List<String[]> out = new ArrayList<String[]>();
		// The query goes through the connection like any client query, and try-with-resources
		// closes the statement even if reading fails.
		try (PreparedStatement st = connection.prepareStatement("SELECT TableName, TableType, Description FROM sys_tables WHERE TableName LIKE ?")) {
			// A null pattern becomes "%", so every view matches; other patterns keep their LIKE
			// wildcards.
			st.setString(1, pattern == null ? "%" : pattern);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Each entry holds name, type and description in that order, and getTables and
				// getColumns index it as 0, 1 and 2.
				out.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
			}
		}
		return out;
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String[] view : views(tableNamePattern)) {
			// A null types array accepts every view. A non-null but empty array accepts none,
			// because typed then starts false and stays false.
			boolean typed = types == null;
			for (int i = 0; types != null && i < types.length; i++) {
				// Type names compare without regard to case, so a request for "view" matches a
				// view listed as "VIEW".
				typed = typed || ConfigUtil.equalsIgnoreCase(types[i], view[1]);
			}
			if (typed) {
				// Ten cells, in the order of the ten columns below; REMARKS takes the view's
				// description.
				rows.add(new Object[] { null, null, view[0], view[1], view[2], null, null, null, null, null });
			}
		}
		return result(new String[] { "TABLE_CAT", "string", "TABLE_SCHEM", "string", "TABLE_NAME", "string", "TABLE_TYPE", "string",
				"REMARKS", "string", "TYPE_CAT", "string", "TYPE_SCHEM", "string", "TYPE_NAME", "string",
				"SELF_REFERENCING_COL_NAME", "string", "REF_GENERATION", "string" }, rows);
	}

	/**
	 * The columns of the views, typed, sized and nullable as the engine's results give them.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String[] view : views(tableNamePattern)) {
			ColumnNode[] columns;
			try {
				// The .rsd script of each matching view is loaded on every call, so a broad
				// pattern loads every script.
				columns = FeedSchema.load(connection.getConfig(), view[0], ".rsd").getResultColumns();
			} catch (FeedException e) {
				// Script errors leave as SQLException, the only checked type this method may
				// throw.
				throw ConnectionUtil.toSQLException(e);
			}
			// Built on all the view's columns, so the index i used below must be the column's
			// position in the script, not its position in the filtered output.
			ClaudeComplianceResultSetMetaData types = new ClaudeComplianceResultSetMetaData(view[0], columns);
			for (int i = 1; i <= columns.length; i++) {
				ColumnNode column = columns[i - 1];
				// The column pattern filters after the view is loaded, and skipped columns still
				// use up their position, so ORDINAL_POSITION keeps the script's numbering: if only
				// the third column matches, it is reported as 3.
				if (columnNamePattern != null && !BinaryExpression.like(column.getName(), columnNamePattern)) {
					continue;
				}
				// IS_NULLABLE follows from this value: columnNoNulls gives "NO", columnNullable
				// gives "YES", and unknown nullability gives the empty string.
				int nullable = types.isNullable(i);
				// 24 cells in column order. REMARKS prefers the column's desc property over
				// description, and auto-increment and generated are always "NO".
				rows.add(new Object[] { null, null, view[0], column.getName(), types.getColumnType(i), types.getColumnTypeName(i),
						types.getPrecision(i), null, null, null, nullable, remarks(column.getProperty("desc"), column.getProperty("description")), null, null, null, null, i,
						nullable == columnNoNulls ? "NO" : nullable == columnNullable ? "YES" : "", null, null, null, null, "NO", "NO" });
			}
		}
		return result(new String[] { "TABLE_CAT", "string", "TABLE_SCHEM", "string", "TABLE_NAME", "string", "COLUMN_NAME", "string",
				"DATA_TYPE", "int", "TYPE_NAME", "string", "COLUMN_SIZE", "int", "BUFFER_LENGTH", "int", "DECIMAL_DIGITS", "int",
				"NUM_PREC_RADIX", "int", "NULLABLE", "int", "REMARKS", "string", "COLUMN_DEF", "string", "SQL_DATA_TYPE", "int",
				"SQL_DATETIME_SUB", "int", "CHAR_OCTET_LENGTH", "int", "ORDINAL_POSITION", "int", "IS_NULLABLE", "string",
				"SCOPE_CATALOG", "string", "SCOPE_SCHEMA", "string", "SCOPE_TABLE", "string", "SOURCE_DATA_TYPE", "int",
				"IS_AUTOINCREMENT", "string", "IS_GENERATEDCOLUMN", "string" }, rows);
	}

	/**
	 * The key columns of the table, as sys_indexes lists them, numbered in the script's order.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// The table name must match exactly; it is not treated as a LIKE pattern.
		try (PreparedStatement st = connection.prepareStatement("SELECT TableName, ColumnName, IndexName, IsPrimary FROM sys_indexes WHERE TableName = ?")) {
			st.setString(1, table);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Only rows flagged IsPrimary are kept; the table's other indexes are skipped.
				if (rs.getBoolean(4)) {
					// KEY_SEQ counts only the kept rows: with rows Id (primary), Name (not
					// primary) and Code (primary), Id gets 1 and Code gets 2.
					rows.add(new Object[] { null, null, rs.getString(1), rs.getString(2), rows.size() + 1, rs.getString(3) });
				}
			}
		}
		return result(new String[] { "TABLE_CAT", "string", "TABLE_SCHEM", "string", "TABLE_NAME", "string", "COLUMN_NAME", "string",
				"KEY_SEQ", "int", "PK_NAME", "string" }, rows);
	}

	/**
	 * The procedures whose names match the pattern (null for all), by name: the driver's own
	 * .rsb scripts and those in the Location folder, which take the place of one of the same
	 * name; hidden ones (other:ishidden) are left out.
	 */
	private TreeMap<String, FeedSchema> procedures(String pattern) throws SQLException {
		// Keys that ignore case let a Location script replace a built-in one whose name differs
		// only in case, and they keep the listing in alphabetical order.
		TreeMap<String, FeedSchema> all = new TreeMap<String, FeedSchema>(String.CASE_INSENSITIVE_ORDER);
		try {
			for (String name : ClaudeComplianceSchemas.getDefault().getSchemaNames()) {
				// The suffix test is case-sensitive, so only names ending in upper-case ".RSB" are
				// taken. The four characters are cut off before loading, so "X.RSB" loads "X".
				if (name.endsWith(".RSB")) {
					FeedSchema schema = FeedSchema.load(connection.getConfig(), name.substring(0, name.length() - 4), ".rsb");
					// Built-in scripts are keyed by the name their spec gives, not by their file
					// name.
					all.put(schema.getSpec().getName(), schema);
				}
			}
			for (String name : FeedSchema.getLocationNames(connection.getConfig(), ".rsb")) {
				// Removing first matters, because put on a TreeMap that ignores case keeps the old
				// key's spelling. Without the remove, a Location "report" that replaces a built-in
				// "Report" would still be listed as "Report".
				all.remove(name);
				all.put(name, FeedSchema.load(connection.getConfig(), name, ".rsb"));
			}
		} catch (FeedException e) {
			throw ConnectionUtil.toSQLException(e);
		}
		TreeMap<String, FeedSchema> out = new TreeMap<String, FeedSchema>(String.CASE_INSENSITIVE_ORDER);
		for (String name : all.keySet()) {
			// Hidden scripts are dropped before the pattern is applied. A missing other:ishidden
			// counts as false, and a null pattern keeps every name.
			if (!ConfigUtil.parseBoolean(all.get(name).getSpec().getProperty("other:ishidden"), false) && (pattern == null || BinaryExpression.like(name, pattern))) {
				out.put(name, all.get(name));
			}
		}
		return out;
	}

	private static String remarks(String desc, String description) {
		// desc wins whenever it is present, even if description is also set; if both are missing
		// the result is null.
		return desc == null ? description : desc;
	}

	/**
	 * The procedures; one that has output elements returns a result.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, FeedSchema> procedure : procedures(procedureNamePattern).entrySet()) {
			FeedSchema schema = procedure.getValue();
			// The procedure type depends only on whether the script declares output columns, and
			// the name fills both PROCEDURE_NAME and SPECIFIC_NAME.
			rows.add(new Object[] { null, null, procedure.getKey(), null, null, null,
					remarks(schema.getSpec().getProperty("desc"), schema.getSpec().getProperty("description")),
					schema.getColumns("output").length > 0 ? procedureReturnsResult : procedureNoResult, procedure.getKey() });
		}
		return result(new String[] { "PROCEDURE_CAT", "string", "PROCEDURE_SCHEM", "string", "PROCEDURE_NAME", "string", "RESERVED1", "string",
				"RESERVED2", "string", "RESERVED3", "string", "REMARKS", "string", "PROCEDURE_TYPE", "int", "SPECIFIC_NAME", "string" }, rows);
	}

	/**
	 * The inputs of the procedures (in parameters) and their outputs (the columns of their
	 * result), typed and nullable as the engine's results give them.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<String, FeedSchema> procedure : procedures(procedureNamePattern).entrySet()) {
			// Procedures come in name order, and for each one the inputs are listed before the
			// outputs.
			for (String kind : new String[] { "input", "output" }) {
				ColumnNode[] columns = procedure.getValue().getColumns(kind);
				// The metadata is built per kind, so ordinal positions start again at 1 for the
				// outputs after the inputs.
				ClaudeComplianceResultSetMetaData types = new ClaudeComplianceResultSetMetaData(procedure.getKey(), columns);
				for (int i = 1; i <= columns.length; i++) {
					ColumnNode column = columns[i - 1];
					// As in getColumns, columns that pass the filter keep their own position
					// numbers.
					if (columnNamePattern != null && !BinaryExpression.like(column.getName(), columnNamePattern)) {
						continue;
					}
					int nullable = types.isNullable(i);
					// Inputs are reported as procedureColumnIn and outputs as
					// procedureColumnResult. Nullable maps to "NO", "YES" or "" as in getColumns,
					// but with the procedure constants.
					rows.add(new Object[] { null, null, procedure.getKey(), column.getName(), kind.equals("input") ? procedureColumnIn : procedureColumnResult,
							types.getColumnType(i), types.getColumnTypeName(i), types.getPrecision(i), null, null, null, nullable,
							remarks(column.getProperty("desc"), column.getProperty("description")), null, null, null, null, i,
							nullable == procedureNoNulls ? "NO" : nullable == procedureNullable ? "YES" : "", procedure.getKey() });
				}
			}
		}
		return result(new String[] { "PROCEDURE_CAT", "string", "PROCEDURE_SCHEM", "string", "PROCEDURE_NAME", "string", "COLUMN_NAME", "string",
				"COLUMN_TYPE", "int", "DATA_TYPE", "int", "TYPE_NAME", "string", "PRECISION", "int", "LENGTH", "int", "SCALE", "int",
				"RADIX", "int", "NULLABLE", "int", "REMARKS", "string", "COLUMN_DEF", "string", "SQL_DATA_TYPE", "int",
				"SQL_DATETIME_SUB", "int", "CHAR_OCTET_LENGTH", "int", "ORDINAL_POSITION", "int", "IS_NULLABLE", "string",
				"SPECIFIC_NAME", "string" }, rows);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only the metadata object itself can be unwrapped; there is no wrapped delegate to
		// return.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("The metadata does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
