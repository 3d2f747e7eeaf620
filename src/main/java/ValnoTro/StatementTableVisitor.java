/*
 * Collects referenced tables during a visitor walk; only the TableReference callback does any
 * work, and the other visits are intentionally empty.
 */
package ValnoTro;

/**
 * Adds each table of a statement that the filter lets through to the list, once per name.
 */
class StatementTableVisitor implements Visitor {
  private final ParameterList<TableReference> refTables;
  private final DefaultTableFilter filter;

  public StatementTableVisitor(ParameterList<TableReference> refTables, DefaultTableFilter filter) {
    this.refTables = refTables;
    this.filter = filter;
  }

  public void visit(TableReference table) {
    // The filter is applied before adding; repeated names are handled by
    // FunctionTableVisitor.addTable.
    if (filter.accept(table)) {
      FunctionTableVisitor.addTable(refTables, table);
    }
  }

  public void visit(SelectQuery select) {
  }

  public void visit(ColumnReference column) {
  }

  public void visit(FunctionCall function) {
  }

  public void visit(Expression expression) {
  }
}
