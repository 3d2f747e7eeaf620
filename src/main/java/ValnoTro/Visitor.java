/*
 * Implementations receive one call per node kind. Any visit may throw, and the exception leaves
 * the walk to whoever started it.
 */
package ValnoTro;

/**
 * Walks a parsed statement; each node calls the visit method of its kind. Conditions, literals
 * and parameters come to visit(Expression).
 */
public interface Visitor {

  void visit(SelectQuery select) throws Exception;

  void visit(TableReference table) throws Exception;

  void visit(ColumnReference column) throws Exception;

  void visit(FunctionCall function) throws Exception;

  void visit(Expression expression) throws Exception;
}
