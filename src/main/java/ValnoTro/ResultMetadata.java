/*
 * Immutable holder of a result's column nodes; the array is kept and returned by reference, not
 * copied.
 */
package ValnoTro;

/**
 * The columns of a command's result.
 */
public class ResultMetadata {
  private final ColumnNode[] columns;

  public ResultMetadata(ColumnNode[] columns) {
    this.columns = columns;
  }

  public ColumnNode[] getColumns() {
    return columns;
  }
}
