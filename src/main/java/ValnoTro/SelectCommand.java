/*
 * Builds a CommandResult directly from given columns and rows, without running the statement.
 */
package ValnoTro;

import java.util.Vector;

/**
 * Gives a statement's result from columns and rows at hand.
 */
public class SelectCommand {
  private final AbstractProvider connection;
  private final SqlStatement statement;
  private CommandResult result;

  public SelectCommand(AbstractProvider connection, SqlStatement statement) {
    this.connection = connection;
    this.statement = statement;
  }

  public SelectCommand select(ColumnNode[] columns, Vector rows) {
    result = new CommandResult();
    result.setColumns(columns);
    // The rows vector is stored as given, not copied.
    result.rows = rows;
    return this;
  }

  public CommandResult getResult() {
    // Null until select has been called.
    return result;
  }
}
