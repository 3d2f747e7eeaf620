/*
 * Runs one SQL string on a provider's JDBC connection at most once, and keeps the outcome as the
 * inherited rows or as an update count. getRows always forces the run, so a lazy executor waits
 * until its rows are read; after setLazy(false), execute runs the statement at once. setOptions
 * must come before the first run for escape processing to be turned off.
 */
package ValnoTro;

import java.sql.ResultSet;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Runs SQL text on a cache target's connection and holds what it gives: its rows, or its update
 * count. A lazy executor runs when its rows are first asked for; otherwise execute runs it.
 */
public class QueryExecutor extends CommandResult {
  private final AbstractProvider connection;
  private final String sql;
  private CommandOptions options;
  /**
   * Starts lazy, so execute does nothing unless setLazy(false) was called first.
   */
  private boolean lazy = true;
  /**
   * Set before the statement runs, so a statement that throws is not run again on a later call.
   */
  private boolean done;
  private int updateCount = -1;

  public QueryExecutor(AbstractProvider connection, String sql, CommandResult result) {
    this.connection = connection;
    this.sql = sql;
    setColumns(result.getColumns());
  }

  public void setMetadata(ResultMetadata metadata) {
    setColumns(metadata.getColumns());
  }

  public void setOptions(CommandOptions options) {
    this.options = options;
  }

  public void setLazy(boolean lazy) {
    this.lazy = lazy;
  }

  public void execute() throws Exception {
    if (!lazy) run();
  }

  @Override
  public Vector getRows() throws Exception {
    // The first call fills the rows; every later call returns the same collection without running
    // the statement again.
    run();
    return rows;
  }

  /**
   * The rows the statement changed; -1 before it ran or when it gave rows.
   */
  public int getUpdateCount() {
    return updateCount;
  }

  private void run() throws Exception {
    if (done) return;
    done = true;
    // try-with-resources closes the statement, and the result set read from it, even when reading
    // fails.
    try (Statement statement = connection.connection.createStatement()) {
      if (options != null && "Disable".equalsIgnoreCase(options.get(ParserOption.SourceResolvesFunctions))) {
        // Turns off the driver's JDBC escape processing, so {fn ...} and similar sequences reach
        // the target unchanged.
        statement.setEscapeProcessing(false);
      }
      // execute returns true when the first result is a result set, and false for an update count
      // or no result.
      if (statement.execute(sql)) {
        try (ResultSet results = statement.getResultSet()) {
          int count = results.getMetaData().getColumnCount();
          while (results.next()) {
            Object[] row = new Object[count];
            // JDBC columns are 1-based, so array index i holds column i+1; values are kept as the
            // objects the driver returns.
            for (int i = 0; i < count; i++) row[i] = results.getObject(i + 1);
            rows.add(row);
          }
        }
      }
      else {
        // Only the first result is read; after a result set the update count stays -1.
        updateCount = statement.getUpdateCount();
      }
    }
  }

  public CommandResult run(QueryRequest plan, CommandOptions options, int limit) throws Exception {
    throw new SQLFeatureNotSupportedException("The statement cannot be run on the data source.");
  }
}
