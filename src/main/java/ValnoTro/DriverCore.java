/*
 * Wraps one lazily opened JDBC connection and an in-memory cursor over the last query's rows.
 * execute runs a statement, copies every row of a result set into ResultRow objects and rewinds
 * the cursor; fetchRow, fetchRows and fetchFirstRow then walk that list. executeUpdate only
 * records the count. The connection opens on first use and stays open until close.
 */
package ValnoTro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL through this driver on a connection string ("APIKey=...;URL=..." or a whole
 * jdbc:claudecompliance: URL) and keeps the rows of the last query.
 */
public class DriverCore {
    private final String connectString;
    private final SqlDialect dialect;
    private Connection connection;
    private String queryText;
    private ResultRow metadata;
    private final List<ResultRow> rows = new ArrayList<ResultRow>();
    /**
     * Index of the last fetched row, -1 before the first fetch, so current + 1 is the next row.
     */
    private int current = -1;
    /**
     * -1 means the last statement produced a result set, or that nothing has run yet.
     */
    private int affected = -1;
    /**
     * Defaults to 0, which JDBC treats as no hint.
     */
    private int fetchSize;

    public DriverCore(String connectString) {
        this(connectString, SqlDialect.DEFAULT);
    }

    public DriverCore(String connectString, SqlDialect dialect) {
        this.connectString = connectString;
        this.dialect = dialect;
    }

    private Connection connect() throws SQLException {
        if (connection == null) {
            // A string starting with jdbc: in any case, or containing :jdbc:, is used as a full
            // URL. Anything else gets the driver prefix, so "URL=x" becomes
            // "jdbc:claudecompliance:URL=x".
            String url = connectString.toLowerCase().startsWith("jdbc:") || connectString.contains(":jdbc:")
                    ? connectString : "jdbc:claudecompliance:" + connectString;
            // Opened once and reused; if opening fails, the field stays null and the next call
            // tries again.
            connection = DriverManager.getConnection(url);
        }
        return connection;
    }

    /**
     * True once a query has run and has rows left to fetch.
     */
    public boolean isReady() {
        return current + 1 < rows.size();
    }

    /**
     * Runs the statement; a query's rows are read whole and fetched from then on.
     */
    public void execute(String sql) throws Exception {
        // Cleared before running, so a failing statement leaves no rows or metadata from the
        // previous one.
        queryText = sql;
        rows.clear();
        current = -1;
        metadata = null;
        // Closing the statement after the copy also closes its result set.
        try (Statement st = connect().createStatement()) {
            st.setFetchSize(fetchSize);
            if (st.execute(sql)) {
                ResultSet rs = st.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                Object[] names = new Object[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    // JDBC columns are 1-based, and the label reflects an AS alias.
                    names[i] = md.getColumnLabel(i + 1);
                }
                metadata = new ResultRow(names);
                // Every row is copied in before any fetch; the fetch size only hints how the
                // driver pages them in.
                while (rs.next()) {
                    Object[] values = new Object[names.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = rs.getObject(i + 1);
                    }
                    rows.add(new ResultRow(values));
                }
                affected = -1;
            } else {
                // getUpdateCount gives the affected count, or -1 when there is none.
                affected = st.getUpdateCount();
            }
        }
    }

    public void executeUpdate(String sql) throws Exception {
        queryText = sql;
        // Unlike execute, this leaves the previous rows, cursor and metadata in place.
        try (Statement st = connect().createStatement()) {
            affected = st.executeUpdate(sql);
        }
    }

    /**
     * The error that parsing the statement gives in this core's dialect, or null when it parses.
     */
    public Exception checkQuery(String sql) throws Exception {
        try {
            // Only parsing is checked, and nothing is sent to the connection. Errors other than
            // FeedException propagate.
            new SqlParser(dialect).parse(sql);
            return null;
        } catch (FeedException e) {
            return e;
        }
    }

    /**
     * The next row, or null after the last.
     */
    public ResultRow fetchRow() {
        if (!isReady()) {
            return null;
        }
        // The pre-increment moves the cursor, so fetchCurrentRow then returns this same row.
        return rows.get(++current);
    }

    public ResultRow[] fetchRows(int maxRows) {
        List<ResultRow> out = new ArrayList<ResultRow>();
        // Stops at maxRows or at the end, so a maxRows of 0 or less gives an empty array.
        while (out.size() < maxRows && isReady()) {
            out.add(fetchRow());
        }
        return out.toArray(new ResultRow[0]);
    }

    /**
     * The first row; fetching goes on from it.
     */
    public ResultRow fetchFirstRow() {
        // Rewinds to before the first row. On an empty result this returns null and leaves current
        // at -1.
        current = -1;
        return fetchRow();
    }

    public ResultRow fetchCurrentRow() {
        // Null until the first fetch.
        return current < 0 ? null : rows.get(current);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getAffectedCount() {
        return affected;
    }

    public void setFetchSize(int rowCount) {
        fetchSize = rowCount;
    }

    /**
     * The column names of the last query's result.
     */
    public ResultRow getMetadata() {
        return metadata;
    }

    public String getQueryText() {
        return queryText;
    }

    /**
     * The name of the data source the connection string reaches.
     */
    public String getName() {
        try {
            // Opens the connection if needed; any SQLException, including a failed connect, gives
            // null.
            return connect().getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            return null;
        }
    }

    public void close() throws Exception {
        // Nothing is closed when no connection was ever opened.
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * The log line for a client that connected, in the MessageCatalog's words.
     */
    public static String buildMessage(RequestParameters parameters, NetworkStream networkStream) {
        // The placeholders {0}, {1} and {2} take the user, the host and the port, in that order.
        return MessageCatalog.format("User {0} connected from {1}:{2}.", parameters.getUser(), networkStream.getHost(), networkStream.getPort());
    }
}
