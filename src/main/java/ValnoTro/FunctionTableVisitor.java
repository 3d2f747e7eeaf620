/*
 * collect walks a call's arguments recursively and adds each qualifying table once. As a visitor,
 * only expressions are handled; they go to a TableRefVisitor that writes into refTables for both
 * of its lists. All other visit methods do nothing.
 */
package ValnoTro;

/**
 * Adds the tables that function calls compared with each other refer to: f(b.x) = g(c.y) adds b
 * and c.
 */
class FunctionTableVisitor implements Visitor {
  private final TableRefVisitor comparisons;

  public FunctionTableVisitor(ParameterList<TableReference> refTables) {
    comparisons = new TableRefVisitor(refTables, refTables);
  }

  /**
   * Adds the tables that qualify the columns of the call's arguments, nested calls included, to
   * refTables, and their parent tables to refParentTables.
   */
  static void collect(FunctionCall function, ParameterList<TableReference> refTables, ParameterList<TableReference> refParentTables) {
    // Nested calls recurse, so f(b.x, g(c.y)) adds b and then c. Columns with no table are
    // skipped.
    for (Condition argument : function.getArguments()) {
      if (argument instanceof FunctionCall) {
        collect((FunctionCall) argument, refTables, refParentTables);
      }
      else if (argument instanceof ColumnReference && ((ColumnReference) argument).getTable() != null) {
        TableReference table = ((ColumnReference) argument).getTable();
        addTable(refTables, table);
        // Parent tables are recorded only when the caller passed a list for them.
        if (table.hasParentTable() && refParentTables != null) {
          addTable(refParentTables, table.getParentTable());
        }
      }
    }
  }

  /**
   * Adds the table unless the list holds one of that name already.
   */
  static void addTable(ParameterList<TableReference> tables, TableReference table) {
    for (TableReference known : tables) {
      // Names compare case-insensitively, so the first reference of a name is kept and later ones
      // are dropped.
      if (ConfigUtil.equalsIgnoreCase(known.getName(), table.getName())) return;
    }
    tables.add(table);
  }

  public void visit(Expression expression) throws FeedException {
    comparisons.visit(expression);
  }

  public void visit(SelectQuery select) {
  }

  public void visit(TableReference table) {
  }

  public void visit(ColumnReference column) {
  }

  public void visit(FunctionCall function) {
  }
}
