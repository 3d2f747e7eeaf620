/*
 * Builds a one-row SELECT around a named SQL function call on the target's connection. Each
 * argument is bound as a positional parameter, and the open result set goes back to the caller,
 * who reads at most one row from it.
 */
package ValnoTro;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A query on a cache target's connection.
 */
public class IQuery {
  private final Connection connection;

  public IQuery(Connection connection) {
    this.connection = connection;
  }

  /**
   * The value of the target's function, as a row; no row when the function gives NULL (no
   * SCOPE_IDENTITY before an insert). The arguments are passed as parameters.
   */
  public ResultSet execute(FunctionCall function) throws Exception {
    // The call text gets one placeholder per argument: three arguments give NAME(?, ?, ?), and
    // none give NAME().
    StringBuilder call = new StringBuilder(function.getName()).append('(');
    for (int i = 0; i < function.getArguments().size(); i++) {
      call.append(i == 0 ? "?" : ", ?");
    }
    call.append(')');
    PreparedStatement statement = connection.prepareStatement(
        "SELECT v FROM (SELECT " + call + " AS v) q WHERE v IS NOT NULL");
    for (int i = 0; i < function.getArguments().size(); i++) {
      statement.setObject(i + 1, function.getArguments().get(i).evaluate(null));
    }
    // With closeOnCompletion, the caller only has to close the result set; closing it then closes
    // the statement too.
    statement.closeOnCompletion();
    return statement.executeQuery();
  }
}
