/*
 * Carries a command's columns and rows. Columns start as an empty array rather than null, so
 * reading them before setColumns gives zero columns.
 */
package ValnoTro;

import java.util.Vector;

/**
 * The outcome of a command.
 */
public class CommandResult {
  private ColumnNode[] columns = new ColumnNode[0];
  /**
   * Protected so a subclass can fill it; getRows returns this same Vector, not a copy.
   */
  protected Vector rows = new Vector();

  /**
   * The columns of the result's rows.
   */
  public ColumnNode[] getColumns() {
    return columns;
  }

  public void setColumns(ColumnNode[] columns) {
    this.columns = columns;
  }

  /**
   * The rows, each an Object[] in column order.
   */
  public Vector getRows() throws Exception {
    return rows;
  }
}
