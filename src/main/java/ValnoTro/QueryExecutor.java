package ValnoTro;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Runs a command's plan and holds its result.
 */
public class QueryExecutor extends CommandResult {

  public CommandResult run(QueryRequest plan, CommandOptions options, int limit) throws Exception {
    throw new SQLFeatureNotSupportedException("The statement cannot be run on the data source.");
  }
}
