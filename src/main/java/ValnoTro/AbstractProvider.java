/*
 * Wraps a JDBC connection to a cache target. open loads the configured driver, connects, and
 * resets the capabilities through onConnectionOpen. getColumns turns DatabaseMetaData rows into
 * ColumnNode attribute maps, and runQuery builds the same shape from a query's result metadata.
 * createTable compares and defines columns in that shape. buildQuery and quote write the only SQL
 * this class issues: a SELECT of columns or * from one table, CREATE TABLE, and ALTER TABLE ADD.
 * Every metadata or statement call needs open to have run first.
 */
package ValnoTro;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A cache target reached through its own JDBC driver. Subclasses name the target and adapt
 * what differs from plain JDBC.
 */
public abstract class AbstractProvider
{
    protected final ProviderConfig config;
    protected Connection connection;
    /**
     * onConnectionOpen replaces this with a new instance, so any change made to it before open is
     * discarded.
     */
    protected ProviderCapabilities capabilities = new ProviderCapabilities();
    /**
     * Head of the warning chain. Later notices are linked behind it.
     */
    private SQLWarning warnings;

    public AbstractProvider(ProviderConfig config)
    {
        this.config = config;
    }

    /**
     * Loads the target's driver and opens a connection with it. Opening again closes the old
     * connection and reloads.
     */
    public void open() throws Exception
    {
        // This is read before close clears connection, so reload tells onConnectionOpen whether a
        // connection was already open when this call began.
        boolean reload = connection != null;
        close();
        // If loading or connecting fails, connection stays null, because close has already run.
        JdbcDriver driver = loadDriver(config.getUrl(), config.getDriverPath(), config.getProperties());
        connection = driver.connect(config.getUrl(), config.getProperties());
        onConnectionOpen(reload);
    }

    public void close() throws SQLException
    {
        if (connection != null)
        {
            connection.close();
            // Setting this to null makes a second close do nothing, and makes the next open report
            // reload as false.
            connection = null;
        }
    }

    /**
     * The driver of the target: the configured class, from the configured jar if there is one.
     */
    protected JdbcDriver loadDriver(String connectUrl, String driverPath, HashMap<String, String> props) throws Exception
    {
        // Only the driver class name and driverPath decide which driver is loaded here.
        return JdbcDriver.load(getDriverClassName(), driverPath);
    }

    public String getDriverClassName()
    {
        return config.getDriverClassName();
    }

    /**
     * A provider that has no name of its own is known by its driver class.
     */
    public String getProviderName()
    {
        return getDriverClassName();
    }

    /**
     * Runs once the connection is open: the capabilities start over as a plain target's, for
     * the provider to change.
     */
    protected void onConnectionOpen(boolean reload) throws Exception
    {
        capabilities = new ProviderCapabilities();
    }

    protected ProviderCapabilities copyCapabilities()
    {
        return capabilities.copy();
    }

    /**
     * The target's data types. Each provider lists its own.
     */
    protected Vector getTypeInfo() throws SQLException
    {
        throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " does not list its data types.");
    }

    /**
     * The query that lists the target's tables. Each provider that has one gives it.
     */
    public String getCatalogQuery(boolean filtered) throws Exception
    {
        throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " has no catalog query.");
    }

    /**
     * A request is valid when its table exists on the target.
     */
    public void validateRequest(ProviderRequest request, boolean cascade) throws Exception
    {
        // A table that reports no columns on the target counts as missing. A null column pattern
        // lists every column, so an existing table with at least one column passes.
        if (getColumns(request.getCatalog(), request.getSchema(), request.getTable(), null).length == 0)
            throw new FeedException("provider:validate_request", "The table " + request.getTable() + " does not exist on " + getProviderName() + ".");
    }

    /**
     * The request to run: the requested one, or with fallback allowed the original request when
     * the requested one is not valid. It becomes the context's request.
     */
    public ProviderRequest prepareRequest(ProviderRequest request, ProviderRequest requested, boolean allowFallback, ThreadContext context) throws Exception
    {
        ProviderRequest prepared = requested;
        // Without fallback, the requested request is used without being validated. With fallback,
        // only a FeedException from validation switches to request; any other exception propagates
        // to the caller.
        if (allowFallback)
        {
            try
            {
                validateRequest(requested, false);
            }
            catch (FeedException e)
            {
                prepared = request;
            }
        }
        context.setRequest(prepared);
        return prepared;
    }

    /**
     * The target's columns of a table, each with the non-null values of its
     * DatabaseMetaData.getColumns row (TYPE_NAME, DATA_TYPE, COLUMN_SIZE, ...).
     */
    public ColumnNode[] getColumns(String catalog, String schema, String table, String column) throws SQLException
    {
        Vector columns = new Vector();
        // The null column pattern matches every column of the table.
        ResultSet rs = connection.getMetaData().getColumns(catalog, schema, table, column);
        try
        {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next())
            {
                Hashtable<String, String> attributes = new Hashtable<String, String>();
                // JDBC columns are numbered from 1. Labels are upper-cased so that lookups such as
                // COLUMN_NAME work whatever case the driver reports, and null values are left out
                // of the map.
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    String value = rs.getString(i);
                    if (value != null)
                        attributes.put(meta.getColumnLabel(i).toUpperCase(), value);
                }
                // If a row has no COLUMN_NAME value, the node gets a null name.
                columns.add(new ColumnNode(attributes.get("COLUMN_NAME"), attributes));
            }
        }
        finally
        {
            // The result set is closed in finally, so a failure while reading rows still closes
            // it.
            rs.close();
        }
        return (ColumnNode[])columns.toArray(new ColumnNode[0]);
    }

    /**
     * Reads the request's table on the target, at most limit rows (0: no limit). The result
     * holds the columns of the rows, described as getColumns describes them.
     */
    public CommandResult runQuery(QueryRequest query, CommandOptions options, int limit) throws Exception
    {
        // Only reads without a filter or an ordering are accepted, and a null orderings list
        // counts as no ordering.
        if (query.getWhere() != null || (query.getOrderings() != null && !query.getOrderings().isEmpty()))
            throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " reads whole tables only.");
        // The query is rebuilt as SELECT * from its source, and the row cap is passed to
        // setMaxRows instead of being written into the SQL.
        SelectQuery select = new SelectQuery(null);
        ParameterList<Expression> items = new ParameterList<Expression>();
        items.add(new StarColumn());
        select.setItems(items);
        select.setFirstTable(query.getSource());
        Statement stmt = connection.createStatement();
        try
        {
            // A positive limit wins; otherwise the query's own limit is used. For example, limit 0
            // with a query limit of 500 gives a cap of 500. setMaxRows treats 0 as no cap and
            // throws SQLException for a negative value.
            stmt.setMaxRows(limit > 0 ? limit : query.getLimit());
            ResultSet rs = stmt.executeQuery(buildQuery(select));
            ResultSetMetaData meta = rs.getMetaData();
            // Only the metadata is read into the result. The result set is closed when the
            // statement is closed in finally.
            ColumnNode[] columns = new ColumnNode[meta.getColumnCount()];
            for (int i = 1; i <= columns.length; i++)
            {
                Hashtable<String, String> attributes = new Hashtable<String, String>();
                attributes.put("COLUMN_NAME", meta.getColumnLabel(i));
                attributes.put("TYPE_NAME", meta.getColumnTypeName(i));
                // The attribute names match those from getColumns, so createTable can use columns
                // from either method. DATA_TYPE holds the java.sql.Types code as text, and
                // precision and scale fill COLUMN_SIZE and DECIMAL_DIGITS.
                attributes.put("DATA_TYPE", String.valueOf(meta.getColumnType(i)));
                attributes.put("COLUMN_SIZE", String.valueOf(meta.getPrecision(i)));
                attributes.put("DECIMAL_DIGITS", String.valueOf(meta.getScale(i)));
                columns[i - 1] = new ColumnNode(meta.getColumnLabel(i), attributes);
            }
            CommandResult result = new CommandResult();
            result.setColumns(columns);
            return result;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * The target's SQL for a statement: a query of columns (or *) from one table.
     */
    public String buildQuery(SqlStatement statement) throws Exception
    {
        if (!(statement instanceof SelectQuery))
            throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " builds queries only.");
        SelectQuery select = (SelectQuery)statement;
        // getOrderings must return a non-null list here, because isEmpty is called on it directly.
        if (select.getWhere() != null || !select.getOrderings().isEmpty() || select.getLimit() != null || select.isDistinct())
            throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " reads whole tables only.");
        StringBuilder sql = new StringBuilder("SELECT ");
        ParameterList<Expression> items = select.getItems();
        for (int i = 0; i < items.size(); i++)
        {
            if (i > 0)
                sql.append(", ");
            // Each item becomes either * or a quoted column name. For example, items [*, name]
            // with a driver whose quote string is " give: SELECT *, "name" FROM ...
            if (items.get(i) instanceof StarColumn)
                sql.append('*');
            else if (items.get(i) instanceof ColumnReference)
                sql.append(quote(((ColumnReference)items.get(i)).getName()));
            else
                throw new SQLFeatureNotSupportedException("The provider " + getProviderName() + " selects columns only.");
        }
        // The first table is quoted as catalog.schema.name, with any null part left out.
        return sql.append(" FROM ").append(quote(select.getFirstTable())).toString();
    }

    /**
     * Creates the table with the result's columns, or, when it exists and the mode has bit 1,
     * adds the result's columns it lacks. Other changes to its columns are not made here: a mode
     * that asks for one that the table needs is refused.
     */
    public TableResult createTable(CommandResult results, TableReference table, SchemaMode mode) throws Exception
    {
        ColumnNode[] wanted = results.getColumns();
        // existing is empty both when the table is missing and when it has no columns, and in
        // either case CREATE TABLE is issued.
        ColumnNode[] existing = getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        if (existing.length == 0)
        {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(table)).append(" (");
            for (int i = 0; i < wanted.length; i++)
                sql.append(i > 0 ? ", " : "").append(columnDefinition(wanted[i]));
            execute(sql.append(')').toString());
            return new TableResult(true);
        }
        // Without bit 1, an existing table is left as it is and no mismatch is checked.
        if (!mode.has(1))
            return new TableResult(false);

        Vector added = new Vector();
        // For columns present in both, bit 8 refuses a type difference, bit 0x20 a size difference
        // on sized types, and bit 0x10 a name difference. Columns are matched ignoring case, so
        // the 0x10 test fires only when the two names differ in case alone.
        for (ColumnNode column : wanted)
        {
            ColumnNode old = findColumn(existing, column.getName());
            if (old == null)
                added.add(column);
            else if ((mode.has(8) && !ConfigUtil.equalsIgnoreCase(old.getProperty("TYPE_NAME"), column.getProperty("TYPE_NAME")))
                    || (mode.has(0x20) && isSized(column) && !old.getProperty("COLUMN_SIZE").equals(column.getProperty("COLUMN_SIZE")))
                    || (mode.has(0x10) && !old.getName().equals(column.getName())))
                throw alterError(column.getName());
        }
        for (ColumnNode old : existing)
        {
            // Bit 4 refuses a column that the target has but the result lacks.
            if (mode.has(4) && findColumn(wanted, old.getName()) == null)
                throw alterError(old.getName());
        }
        // Every check runs before any ALTER, so a refused mode leaves the table unchanged.
        if (added.isEmpty())
            return new TableResult(false);
        // Adding columns needs all three alter capabilities and ALTER among the keywords.
        // Otherwise the table is reported as lacking columns.
        if (!capabilities.supportsAlter || !capabilities.supportsColumnAlter || capabilities.restrictAlter
                || !ConfigUtil.containsItem(capabilities.keywords, "ALTER", true))
            throw new FeedException("provider:create_table", "The table " + table.getPath() + " lacks columns and " + getProviderName() + " cannot alter it.");
        for (Object column : added)
            execute("ALTER TABLE " + quote(table) + " ADD " + columnDefinition((ColumnNode)column));
        // false here means this call did not create the table.
        return new TableResult(false);
    }

    /**
     * A notice (level 1 information, 2 warning) for the caller, kept as an SQLWarning.
     */
    protected void report(int level, String code, String message, Object[] args)
    {
        // The warning's SQLState is code and its vendor code is level.
        SQLWarning warning = new SQLWarning(MessageCatalog.format(message, args), code, level);
        if (warnings == null)
            warnings = warning;
        else
            warnings.setNextWarning(warning);
    }

    public SQLWarning getWarnings()
    {
        return warnings;
    }

    private SQLException alterError(String column)
    {
        return new SQLFeatureNotSupportedException("The column data type/size/drop/name alteration of " + column + " is not supported.");
    }

    private static ColumnNode findColumn(ColumnNode[] columns, String name)
    {
        for (ColumnNode column : columns)
        {
            if (ConfigUtil.equalsIgnoreCase(column.getName(), name))
                return column;
        }
        return null;
    }

    private static boolean isSized(ColumnNode column)
    {
        // DATA_TYPE must be numeric text; a missing value makes parseInt throw
        // NumberFormatException.
        switch (Integer.parseInt(column.getProperty("DATA_TYPE")))
        {
            case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.BINARY: case Types.VARBINARY: case Types.DECIMAL: case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    private String columnDefinition(ColumnNode column) throws SQLException
    {
        String definition = quote(column.getName()) + " " + column.getProperty("TYPE_NAME");
        if (!isSized(column))
            return definition;
        // Sized types get (size), and DECIMAL and NUMERIC get (size,scale). For example, NUMERIC
        // with size 10 and 2 digits gives NUMERIC(10,2).
        definition += "(" + column.getProperty("COLUMN_SIZE");
        int type = Integer.parseInt(column.getProperty("DATA_TYPE"));
        if (type == Types.DECIMAL || type == Types.NUMERIC)
            definition += "," + column.getProperty("DECIMAL_DIGITS");
        return definition + ")";
    }

    private String quote(TableReference table) throws SQLException
    {
        // Each part is quoted on its own, and the schema and then the catalog are prefixed in
        // front of the name.
        String path = quote(table.getName());
        if (table.getSchema() != null)
            path = quote(table.getSchema()) + "." + path;
        if (table.getCatalog() != null)
            path = quote(table.getCatalog()) + "." + path;
        return path;
    }

    private String quote(String name) throws SQLException
    {
        // A driver without identifier quoting reports a space, which trimming turns into an empty
        // quote, so the name stays bare. Otherwise each quote inside the name is doubled: with ",
        // the name a"b becomes "a""b".
        String q = connection.getMetaData().getIdentifierQuoteString().trim();
        return q + name.replace(q, q + q) + q;
    }

    private void execute(String sql) throws SQLException
    {
        // Each call opens its own statement and closes it in finally.
        Statement stmt = connection.createStatement();
        try
        {
            stmt.execute(sql);
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * A query on the open connection to the target.
     */
    public IQuery createQuery()
    {
        return new IQuery(connection);
    }
}
