/*
 * A named scalar that reads its value from a row by name and may carry a qualifying table
 * reference.
 */
package ValnoTro;

import java.util.function.Function;

/**
 * A column of a statement, with the table or alias that qualifies it ("t.Name"), if any.
 */
public class ColumnReference extends NamedScalar {
  private TableReference table;

  public ColumnReference(String name) {
    this(name, null);
  }

  public ColumnReference(String name, TableReference table) {
    super(name);
    this.table = table;
  }

  /**
   * The qualifying table, or null.
   */
  public TableReference getTable() {
    return table;
  }

  /**
   * The row's value of this column, looked up by the column name alone.
   */
  @Override
  public Object evaluate(Function<String, Object> row) throws FeedException {
    // The qualifier is ignored, so t.Name and u.Name read the same row value.
    return row.apply(getName());
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
  }

  @Override
  public Object clone() {
    ColumnReference copy = (ColumnReference) super.clone();
    // The table is cloned too, so the copy's qualifier is separate from the original's.
    copy.table = table == null ? null : (TableReference) table.clone();
    return copy;
  }
}
