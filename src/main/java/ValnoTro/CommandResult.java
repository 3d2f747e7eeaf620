package ValnoTro;

/**
 * The outcome of a command.
 */
public class CommandResult {
  private ColumnNode[] columns = new ColumnNode[0];

  /**
   * The columns of the result's rows.
   */
  public ColumnNode[] getColumns() {
    return columns;
  }

  public void setColumns(ColumnNode[] columns) {
    this.columns = columns;
  }
}
