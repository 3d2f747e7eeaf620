/*
 * Exposes a DriverCore through the QueryRunner interface by passing each call, with its arguments,
 * result and exceptions, straight to a single DriverCore built at construction from the connect
 * string and an optional dialect. The facade keeps no state of its own beyond that instance, so
 * whatever call order DriverCore requires applies unchanged to callers of this class.
 */
package ValnoTro;

/**
 * Public facade over {@link DriverCore}.
 */
public final class DriverFacade implements QueryRunner {
    /**
     * Set once in a constructor and never replaced; close() forwards to it, but the reference is
     * still held afterwards.
     */
    private final DriverCore driver;

    public DriverFacade(String connectString) {
        this.driver = new DriverCore(connectString);
    }
    /**
     * Same as the one-argument constructor, but the dialect is passed on to DriverCore.
     */
    public DriverFacade(String connectString, SqlDialect dialect) {
        this.driver = new DriverCore(connectString, dialect);
    }

    public boolean isReady() {
        return driver.isReady();
    }

    public ResultRow fetchRow() throws Exception {
        return driver.fetchRow();
    }

    public ResultRow[] fetchRows(int maxRows) throws Exception {
        return driver.fetchRows(maxRows);
    }

    public ResultRow fetchFirstRow() throws Exception {
        return driver.fetchFirstRow();
    }

    public ResultRow fetchCurrentRow() throws Exception {
        return driver.fetchCurrentRow();
    }

    /**
     * Hands back whatever exception DriverCore returns for the check; the method may still throw
     * as well.
     */
    public Exception checkQuery(String sql) throws Exception {
        return driver.checkQuery(sql);
    }

    public void execute(String sql) throws Exception {
        driver.execute(sql);
    }

    public void executeUpdate(String sql) throws Exception {
        driver.executeUpdate(sql);
    }

    public int getRowCount() throws Exception {
        return driver.getRowCount();
    }

    public int getAffectedCount() throws Exception {
        return driver.getAffectedCount();
    }

    public void setFetchSize(int rowCount) {
        driver.setFetchSize(rowCount);
    }

    public ResultRow getMetadata() {
        return driver.getMetadata();
    }

    public String getQueryText() {
        return driver.getQueryText();
    }

    public String getName() {
        return driver.getName();
    }

    public void close() throws Exception {
        driver.close();
    }

    /**
     * Static, so no facade or connection is needed; it only forwards to DriverCore.buildMessage.
     */
    public static String buildMessage(RequestParameters parameters, NetworkStream networkStream) {
        return DriverCore.buildMessage(parameters, networkStream);
    }
}
