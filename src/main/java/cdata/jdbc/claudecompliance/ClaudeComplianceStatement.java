/*
 * Turns SQL text into a result set. executeQuery parses the text, and run sends EXEC statements to
 * exec, which feeds the arguments to a procedure script (.rsb). SELECT queries instead load the
 * view's schema (.rsd), read every row through an EngineItemFeed, and then filter, sort,
 * deduplicate and cut the rows in memory. Both paths share read, which types each value by its
 * column's xs:type and keys the row by normalized column name, the key the result set reads with.
 * The last result set built is kept for getResultSet and getMoreResults.
 */
package cdata.jdbc.claudecompliance;

import ValnoTro.BinaryCondition;
import ValnoTro.ColumnNode;
import ValnoTro.ColumnScalar;
import ValnoTro.Condition;
import ValnoTro.ConfigUtil;
import ValnoTro.ConnectionUtil;
import ValnoTro.ContextProvider;
import ValnoTro.DataItem;
import ValnoTro.DdlStatement;
import ValnoTro.EngineItemFeed;
import ValnoTro.ExecStatement;
import ValnoTro.Expression;
import ValnoTro.FeedException;
import ValnoTro.FeedReader;
import ValnoTro.FeedSchema;
import ValnoTro.FunctionCall;
import ValnoTro.ItemAccessor;
import ValnoTro.LogicalOperator;
import ValnoTro.Operator;
import ValnoTro.Ordering;
import ValnoTro.Paging;
import ValnoTro.ParameterNode;
import ValnoTro.RssItemAdapter;
import ValnoTro.ScalarVariant;
import ValnoTro.SelectQuery;
import ValnoTro.SqlParser;
import ValnoTro.SqlStatement;
import ValnoTro.StarColumn;
import ValnoTro.TableReference;
import ValnoTro.TruncateCommand;
import ValnoTro.TypeConverter;
import ValnoTro.ColumnReference;
import ValnoTro.UnsupportedFilter;
import ValnoTro.Visitor;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

/**
 * Runs SELECT statements over the views: the view's script fetches the rows, taking what filters
 * the API can apply; the conditions left over, ORDER BY and LIMIT/OFFSET are then applied to the
 * rows.
 */
public class ClaudeComplianceStatement implements Statement {
	private final ClaudeComplianceConnection connection;
	/**
	 * The last result set run produced. It is replaced on each run and cleared by getMoreResults.
	 */
	private ResultSet resultSet;
	/**
	 * 0, the default, means no cap. run applies it only when positive, so a negative value also
	 * means no cap.
	 */
	private int maxRows;
	/**
	 * Kept and reported back only; run reads every row regardless.
	 */
	private int fetchSize;
	private boolean closed;

	ClaudeComplianceStatement(ClaudeComplianceConnection connection) {
		this.connection = connection;
	}

	/**
	 * Shared with the result set, so every refusal comes out as SQLFeatureNotSupportedException
	 * with the same wording.
	 */
	static SQLFeatureNotSupportedException unsupported(String what) {
		return new SQLFeatureNotSupportedException(what + " is not supported by this driver.");
	}

	void checkOpen() throws SQLException {
		if (closed) {
			throw new SQLException("The statement is closed.");
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		checkOpen();
		try {
			return run(new SqlParser().parse(sql));
		} catch (Exception e) {
			// Any failure, from parsing to reading the feed, is passed to
			// ConnectionUtil.toSQLException and its result is thrown.
			throw ConnectionUtil.toSQLException(e);
		}
	}

	/**
	 * Runs a parsed statement whose parameters are bound.
	 */
	ResultSet run(SqlStatement statement) throws Exception {
		// EXEC is dispatched first. Anything else must be a SelectQuery to go further.
		if (statement instanceof ExecStatement) {
			return exec((ExecStatement) statement);
		}
		if (statement instanceof DdlStatement) {
			// TRUNCATE TABLE: the command's preparation refuses what the source does not support.
			TruncateCommand command = new TruncateCommand();
			command.setStatement(statement);
			command.prepare();
		}
		// If the truncate preparation returns without throwing, this check still refuses the
		// statement.
		if (!(statement instanceof SelectQuery)) {
			throw unsupported("This kind of statement");
		}
		SelectQuery query = (SelectQuery) statement;
		// The view is loaded by the query's first table name with the .rsd extension.
		FeedSchema schema = FeedSchema.load(connection.getConfig(), query.getFirstTable().getName(), ".rsd");
		// Rows are read with every view column, not just the selected ones, so WHERE and ORDER BY
		// can use columns the select list leaves out.
		ColumnNode[] all = schema.getColumns().getColumns();
		ColumnNode[] columns = selectColumns(query, schema);
		// The columns of WHERE and ORDER BY are refused as those of the select list are.
		query.accept(new Visitor() {
			public void visit(SelectQuery select) {
			}

			public void visit(TableReference table) {
			}

			public void visit(ColumnReference column) throws SQLException {
				findColumn(schema, column.getName());
			}

			public void visit(FunctionCall function) {
			}

			public void visit(Expression expression) {
			}
		});
		// The context carries the query and its LIMIT/OFFSET to the script. Its source info lists
		// the conditions left over for matches to apply.
		ContextProvider context = new ContextProvider(schema.getSpec(), query, new Paging(query.getLimitValue(), query.getOffsetValue()));
		EngineItemFeed feed = new EngineItemFeed(schema, new FeedReader(connection.getConfig(), context), inputs(query.getWhere(), schema));
		List<Hashtable<String, Object>> rows = read(feed, all, context, query);
		// The order matters. Sorting first lets DISTINCT keep the first row of each group in sort
		// order, and the limit comes after DISTINCT. So rows A, A, B, C with LIMIT 2 give A, B
		// rather than A, A.
		sort(rows, query.getOrderings());
		if (query.isDistinct()) {
			rows = distinct(rows, columns);
		}
		rows = query.applyLimit(rows);
		// maxRows cuts after the query's own limit: with 25 rows left and maxRows 10, the first 10
		// are kept as a subList view.
		if (maxRows > 0 && rows.size() > maxRows) {
			rows = rows.subList(0, maxRows);
		}
		// The result's table name is the spec's name, not the name written in the SQL.
		resultSet = new ClaudeComplianceResultSet(this, schema.getSpec().getName(), columns, rows);
		return resultSet;
	}

	/**
	 * The script's inputs that the query gives: each of its input elements that the WHERE's
	 * top-level AND compares with = to a value (sys_indexes' TableName).
	 */
	private static ItemAccessor inputs(Condition where, FeedSchema schema) throws FeedException {
		// The item is empty when nothing in the WHERE names an input, and the adapter is built
		// either way.
		DataItem item = new DataItem();
		addInputs(where, schema, item);
		return new RssItemAdapter(item, true);
	}

	private static void addInputs(Condition node, FeedSchema schema, DataItem item) throws FeedException {
		// Descends only through AND, so a comparison under any other operator never becomes an
		// input. With WHERE TableName = 'x' AND Other > 1, only TableName can be taken.
		if (node instanceof BinaryCondition && ((BinaryCondition) node).getOperator() == LogicalOperator.And) {
			addInputs(((BinaryCondition) node).getLeft(), schema, item);
			addInputs(((BinaryCondition) node).getRight(), schema, item);
		} else if (node instanceof ColumnScalar && ((ColumnScalar) node).getOperator() == Operator.EQUAL
				&& ((ColumnScalar) node).getRight() instanceof ScalarVariant) {
			// Every input of that name, matched case-insensitively, gets the value read from the
			// ScalarVariant's binding with a null argument.
			for (ColumnNode column : schema.getColumns("input")) {
				if (ConfigUtil.equalsIgnoreCase(column.getName(), ((ColumnScalar) node).getColumnName())) {
					item.setAttribute(column.getName(), ((ScalarVariant) ((ColumnScalar) node).getRight()).getBinding().getValue(null));
				}
			}
		}
	}

	/**
	 * Runs a procedure: its script takes the arguments as inputs (an OutputStream given to an
	 * input with streamoutput="true" as stream:Name), and each row it pushes is a row of the
	 * result, in the columns of its output elements.
	 */
	private ResultSet exec(ExecStatement exec) throws Exception {
		String name = exec.getTable().getName();
		FeedSchema schema = FeedSchema.load(connection.getConfig(), name, ".rsb");
		ColumnNode[] inputs = schema.getColumns("input");
		DataItem item = new DataItem();
		// Each argument must name an input. If several inputs match case-insensitively, the last
		// one is used.
		for (ParameterNode argument : exec.getArguments()) {
			ColumnNode input = null;
			for (ColumnNode column : inputs) {
				if (ConfigUtil.equalsIgnoreCase(column.getName(), argument.getName())) {
					input = column;
				}
			}
			if (input == null) {
				throw new SQLException("The procedure " + name + " has no input named " + argument.getName() + ".");
			}
			// Arguments are evaluated with no row, so any column reference among them reads null.
			Object value = argument.getValue().evaluate(column -> null);
			boolean stream = ConfigUtil.parseBoolean(input.getProperty("streamoutput"), false);
			// A null argument passes this check for either kind of input and is then left unset.
			if (value != null && stream != (value instanceof OutputStream)) {
				throw new SQLException("The input " + input.getName() + " of " + name + (stream ? " takes an OutputStream bound as a parameter." : " does not take a stream."));
			}
			if (stream && value != null) {
				Vector<Object> values = new Vector<Object>();
				values.add(value);
				// A stream goes in as a one-element list under "stream:" plus the input's name,
				// apart from the plain attributes.
				item.setValuesFor("stream:" + input.getName(), values);
			} else if (value != null) {
				item.setAttribute(input.getName(), ConfigUtil.stringOf(value));
			}
		}
		// Required inputs are checked only after every argument has been placed, so the order of
		// arguments does not matter.
		for (ColumnNode input : inputs) {
			if (ConfigUtil.parseBoolean(input.getProperty("required"), false) && ConfigUtil.isEmpty(item.getFirstValue(input.getName(), false))) {
				throw new SQLException("The procedure " + name + " requires the input " + input.getName() + ".");
			}
		}
		ColumnNode[] outputs = schema.getColumns("output");
		// No query and no paging, so the procedure's rows are neither filtered nor limited, and
		// maxRows does not apply to them.
		ContextProvider context = new ContextProvider(schema.getSpec(), null, null);
		EngineItemFeed feed = new EngineItemFeed(schema, new FeedReader(connection.getConfig(), context), new RssItemAdapter(item));
		List<Hashtable<String, Object>> rows = read(feed, outputs, context, null);
		resultSet = new ClaudeComplianceResultSet(this, schema.getSpec().getName(), outputs, rows);
		return resultSet;
	}

	/**
	 * The rows the feed produces, each value typed by its column's xs:type; with a query, only the
	 * rows that meet the conditions the API was not given.
	 */
	private static List<Hashtable<String, Object>> read(EngineItemFeed feed, ColumnNode[] columns, ContextProvider context, SelectQuery query) throws Exception {
		List<Hashtable<String, Object>> rows = new ArrayList<Hashtable<String, Object>>();
		try {
			for (ItemAccessor item : feed) {
				Hashtable<String, Object> row = new Hashtable<String, Object>();
				for (ColumnNode column : columns) {
					// Each value is parsed to its column's xs:type. A null result leaves the key
					// out, since a Hashtable cannot hold null.
					Object value = TypeConverter.parse(item.getValue(column.getName()), column.getProperty("xs:type"));
					if (value != null) {
						row.put(ConfigUtil.normalize(column.getName()), value);
					}
				}
				// Filtering happens row by row while reading, so rows that fail are never kept.
				if (query == null || matches(context, query, row)) {
					rows.add(row);
				}
			}
		} catch (RuntimeException e) {
			// Iteration can only throw unchecked exceptions, so a FeedException carried as the
			// cause is unwrapped and rethrown. Any other runtime exception passes as it is.
			throw e.getCause() instanceof FeedException ? (FeedException) e.getCause() : e;
		} finally {
			// Closes the feed whether reading ended, failed or stopped on a filter error.
			feed.close();
		}
		return rows;
	}

	private static Function<String, Object> lookup(Hashtable<String, Object> row) {
		// Normalizes the requested name, so conditions and orderings find values under the same
		// keys read stored them with.
		return name -> row.get(ConfigUtil.normalize(name));
	}

	/**
	 * The row meets every condition the API was not given.
	 */
	private static boolean matches(ContextProvider context, SelectQuery query, Hashtable<String, Object> row) throws FeedException {
		for (UnsupportedFilter filter : context.getSourceInfo().getUnsupportedFilters()) {
			// A filter with no condition of its own stands for the whole WHERE clause.
			Condition condition = filter.getCondition() == null ? query.getWhere() : filter.getCondition();
			if (!condition.matches(lookup(row))) {
				return false;
			}
		}
		return true;
	}

	private static void sort(List<Hashtable<String, Object>> rows, List<Ordering> orderings) throws FeedException {
		if (orderings == null || orderings.isEmpty()) {
			return;
		}
		FeedException[] error = new FeedException[1];
		// The comparator cannot throw a checked exception, so a failure is stored and treated as
		// equal. The sort finishes, and then the last stored failure is thrown. Rows that compare
		// equal keep their read order, since List.sort is stable.
		rows.sort((a, b) -> {
			try {
				return Ordering.compare(orderings, lookup(a), lookup(b));
			} catch (FeedException e) {
				error[0] = e;
				return 0;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
	}

	/**
	 * The first row of each set of rows with the same values in the selected columns.
	 */
	private static List<Hashtable<String, Object>> distinct(List<Hashtable<String, Object>> rows, ColumnNode[] columns) {
		List<Hashtable<String, Object>> out = new ArrayList<Hashtable<String, Object>>();
		// Keys are lists of the selected values, compared element by element. A missing value
		// counts as null, so two rows with NULL in the same column are alike. Rows (A,1), (A,1),
		// (B,1) give two rows.
		HashSet<List<Object>> seen = new HashSet<List<Object>>();
		for (Hashtable<String, Object> row : rows) {
			List<Object> key = new ArrayList<Object>();
			for (ColumnNode column : columns) {
				key.add(row.get(ConfigUtil.normalize(column.getName())));
			}
			if (seen.add(key)) {
				out.add(row);
			}
		}
		return out;
	}

	/**
	 * The columns of SELECT *: the view's columns; else the named columns and pseudo columns.
	 */
	private static ColumnNode[] selectColumns(SelectQuery query, FeedSchema schema) throws SQLException {
		List<ColumnNode> out = new ArrayList<ColumnNode>();
		for (Expression item : query.getItems()) {
			// A star adds the view's result columns in their order and can stand beside named
			// columns. A column named twice appears twice.
			if (item instanceof StarColumn) {
				for (ColumnNode column : schema.getResultColumns()) {
					out.add(column);
				}
				continue;
			}
			if (!(item instanceof ColumnReference)) {
				throw unsupported("Selecting anything but columns");
			}
			out.add(findColumn(schema, ((ColumnReference) item).getName()));
		}
		return out.toArray(new ColumnNode[0]);
	}

	/**
	 * The view's column of that name; a name that is none of its columns is refused.
	 */
	private static ColumnNode findColumn(FeedSchema schema, String name) throws SQLException {
		ColumnNode found = null;
		// Scans every column and keeps the last case-insensitive match.
		for (ColumnNode column : schema.getColumns().getColumns()) {
			if (ConfigUtil.equalsIgnoreCase(column.getName(), name)) {
				found = column;
			}
		}
		if (found == null) {
			throw new SQLException("The column '" + name + "' is not a column of " + schema.getSpec().getName() + ".");
		}
		return found;
	}

	public int executeUpdate(String sql) throws SQLException { throw unsupported("executeUpdate"); }

	public void close() {
		// Marks the statement closed only; the last result set is left as it is.
		closed = true;
	}

	public int getMaxFieldSize() { return 0; }
	public void setMaxFieldSize(int max) throws SQLException { throw unsupported("setMaxFieldSize"); }
	public int getMaxRows() { return maxRows; }
	public void setMaxRows(int max) { this.maxRows = max; }
	public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported("setEscapeProcessing"); }
	public int getQueryTimeout() throws SQLException { throw unsupported("getQueryTimeout"); }
	public void setQueryTimeout(int seconds) throws SQLException { throw unsupported("setQueryTimeout"); }
	public void cancel() throws SQLException { throw unsupported("cancel"); }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	public void setCursorName(String name) throws SQLException { throw unsupported("setCursorName"); }

	public boolean execute(String sql) throws SQLException {
		// Always true when it returns, since every successful run yields a result set.
		executeQuery(sql);
		return true;
	}

	public ResultSet getResultSet() { return resultSet; }
	public int getUpdateCount() { return -1; }

	public boolean getMoreResults() throws SQLException {
		// Closes and forgets the current result set. There is never a second one, so the answer is
		// always false.
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
		return false;
	}

	public void setFetchDirection(int direction) throws SQLException {
		if (direction != ResultSet.FETCH_FORWARD) throw unsupported("setFetchDirection");
	}

	public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
	public void setFetchSize(int rows) { this.fetchSize = rows; }
	public int getFetchSize() { return fetchSize; }
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
	public void addBatch(String sql) throws SQLException { throw unsupported("addBatch"); }
	public void clearBatch() throws SQLException { throw unsupported("clearBatch"); }
	public int[] executeBatch() throws SQLException { throw unsupported("executeBatch"); }
	public Connection getConnection() { return connection; }
	/**
	 * The argument is ignored, and the current result set is always closed.
	 */
	public boolean getMoreResults(int current) throws SQLException { return getMoreResults(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw unsupported("getGeneratedKeys"); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported("executeUpdate"); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported("executeUpdate"); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported("executeUpdate"); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported("execute with generated keys"); }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported("execute with generated keys"); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported("execute with generated keys"); }
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public boolean isClosed() { return closed; }
	public void setPoolable(boolean poolable) { }
	public boolean isPoolable() { return false; }
	public void closeOnCompletion() throws SQLException { throw unsupported("closeOnCompletion"); }
	public boolean isCloseOnCompletion() { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("The statement does not wrap " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
