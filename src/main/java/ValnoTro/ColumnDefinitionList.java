/*
 * Holds the list of ColumnReference objects passed in, without copying it.
 */
package ValnoTro;

/**
 * The column definitions of a DDL statement (the columns an ALTER TABLE adds).
 */
public class ColumnDefinitionList {
  private final ParameterList<ColumnReference> columns;

  public ColumnDefinitionList(ParameterList<ColumnReference> columns) {
    this.columns = columns;
  }

  public ParameterList<ColumnReference> getColumns() {
    return columns;
  }
}
