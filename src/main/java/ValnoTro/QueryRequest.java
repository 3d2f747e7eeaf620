package ValnoTro;

/**
 * What a command asks of its source: the table, the parameters, the condition and the orderings.
 */
public class QueryRequest {
  private final TableReference source;
  private final ParameterList<Binding> params;
  private final Condition where;
  private final ParameterList<Ordering> orderings;

  public QueryRequest(TableReference source, ParameterList<Binding> params, Condition where, ParameterList<Ordering> orderings) {
    this.source = source;
    this.params = params;
    this.where = where;
    this.orderings = orderings;
  }
}
