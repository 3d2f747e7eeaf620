/*
 * Carries what a command asks of its source. The full constructor sets the table, bindings, filter
 * and orderings. The context constructor sets only the first table of the context's query and a
 * limit.
 */
package ValnoTro;

/**
 * What a command asks of its source: the table, the parameters, the condition and the orderings.
 */
public class QueryRequest {
  private final TableReference source;
  private final ParameterList<Binding> params;
  private final Condition where;
  private final ParameterList<Ordering> orderings;
  /**
   * Not final, and set only by the context constructor; the four-argument constructor leaves it at
   * 0.
   */
  private int limit;

  public QueryRequest(TableReference source, ParameterList<Binding> params, Condition where, ParameterList<Ordering> orderings) {
    this.source = source;
    this.params = params;
    this.where = where;
    this.orderings = orderings;
  }

  /**
   * A request for at most limit rows (0: all) of the table the context's query reads.
   */
  public QueryRequest(ContextProvider context, int limit) {
    // Passes null for params, the filter and the orderings, so getWhere and getOrderings return
    // null for such a request.
    this(context.getQuery().getFirstTable(), null, null, null);
    this.limit = limit;
  }

  public TableReference getSource() {
    return source;
  }

  public Condition getWhere() {
    return where;
  }

  public ParameterList<Ordering> getOrderings() {
    return orderings;
  }

  public int getLimit() {
    return limit;
  }
}
