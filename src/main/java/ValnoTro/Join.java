/*
 * Wraps the TableReference that a join targets; it is fixed at construction and exposed read-only.
 */
package ValnoTro;

/**
 * The table a table is joined to.
 */
public class Join extends QueryElement {
  private final TableReference table;

  public Join(TableReference table) {
    this.table = table;
  }

  public TableReference getTable() {
    return table;
  }
}
