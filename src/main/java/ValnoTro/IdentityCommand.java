/*
 * Builds a result of one SCOPE_IDENTITY column from the target's SCOPE_IDENTITY function, fetched
 * through IQuery with no arguments. The result has at most one row, and it is empty when the
 * function gives NULL.
 */
package ValnoTro;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * The identity the target gave the last inserted row: a result of one SCOPE_IDENTITY column whose
 * value is the column at the index of the identity query's row.
 */
public class IdentityCommand extends AbstractCommand {
  private int index = 1;

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public CommandResult buildCommand() throws Exception {
    CommandResult result = new CommandResult();
    result.setColumns(new ColumnNode[] { new ColumnNode("SCOPE_IDENTITY", new Hashtable<String, String>()) });
    // try-with-resources closes the result set, and through closeOnCompletion it closes the
    // statement as well.
    try (ResultSet resultSet = connection.createQuery().execute(new FunctionCall("SCOPE_IDENTITY", new ParameterList<Condition>()))) {
      if (resultSet.next()) result.rows.add(new Object[] { resultSet.getObject(index) });
    }
    return result;
  }
}
