/*
 * Pairs an index with a list of NamedScalar columns, empty by default; getColumns returns the held
 * list itself, not a copy.
 */
package ValnoTro;

public class ColumnGroup {
  private final int index;
  private final ParameterList<NamedScalar> columns;

  public ColumnGroup(int index) {
    this(index, new ParameterList<NamedScalar>());
  }

  public ColumnGroup(int index, ParameterList<NamedScalar> columns) {
    this.index = index;
    this.columns = columns;
  }

  public int getIndex() {
    return index;
  }

  public ParameterList<NamedScalar> getColumns() {
    return columns;
  }
}
