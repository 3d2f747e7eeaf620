/*
 * Static helpers over a query's table references; collectJoins walks the chain of joins that hangs
 * off a table.
 */
package ValnoTro;

/**
 * Facts about a query that its tables give.
 */
final class QueryAnalysis {

  private QueryAnalysis() {
  }

  /**
   * Adds the joins of the table's join chain, in order.
   */
  static void collectJoins(ParameterList<Join> joins, TableReference table) {
    // Each join's own table may carry a further join, so the loop follows the chain to a table
    // that has none; A JOIN B JOIN C, started from A, adds two joins.
    while (table != null && table.hasJoin()) {
      joins.add(table.getJoin());
      table = table.getJoin().getTable();
    }
  }

  static boolean isComplete(AbstractQuery query) {
    throw new UnsupportedOperationException("isComplete");
  }

  static boolean isSimple(AbstractQuery query) {
    throw new UnsupportedOperationException("isSimple");
  }
}
