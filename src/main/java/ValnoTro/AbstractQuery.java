/*
 * Base of parsed queries. The abstract accessors expose each subclass's items, tables, conditions,
 * orderings and joins, while this class keeps the first table, the groupings and the LIMIT and
 * OFFSET elements itself. LIMIT and OFFSET are evaluated to counts only when asked for, and
 * applyLimit uses them to cut a row list held in memory. copyFrom assigns these fields from
 * another query, so both queries share the same referenced objects.
 */
package ValnoTro;

import java.util.List;

/**
 * A query: its items, tables, WHERE condition, orderings, groupings and LIMIT/OFFSET.
 */
public abstract class AbstractQuery extends SqlStatement {
  protected TableReference firstTable;
  protected String firstTableName;
  protected ParameterList<GroupingExpression> groupings;
  protected ParameterList<GroupingExpression> groupingExpressions;
  protected QueryElement limit;
  protected QueryElement offset;
  protected boolean synthetic;

  protected AbstractQuery(SqlStatement parent) {
    super(parent);
  }

  public abstract ParameterList<Expression> getItems();

  public abstract void setItems(ParameterList<Expression> items);

  public abstract Condition getWhere();

  public abstract void setWhere(Condition where);

  /**
   * ANDs the condition onto the WHERE condition.
   */
  public abstract void addWhere(Condition expr);

  public abstract boolean isDistinct();

  public abstract void setDistinct(boolean distinct);

  public abstract TableReference getFirstTable();

  public abstract void setFirstTable(TableReference table);

  public abstract ParameterList<QueryElement> getSources();

  public abstract boolean isAggregated();

  public abstract ParameterList<Ordering> getOrderings();

  public abstract void setOrderings(ParameterList<Ordering> orderings);

  public abstract ParameterList<Join> getJoins();

  public abstract void setGroupings(ParameterList<GroupingExpression> groupings);

  public abstract boolean isComplete();

  public abstract boolean isSimple();

  @Override
  public TableReference getTable() {
    // A query's table is its first table.
    return getFirstTable();
  }

  /**
   * The first table for a pseudo column; other names are resolved by the subclass.
   */
  public TableReference findColumn(String columnId) {
    return ConfigUtil.isPseudoColumn(columnId) ? getFirstTable() : null;
  }

  public QueryElement getLimit() {
    return limit;
  }

  /**
   * The LIMIT row count, or -1 when the query has none.
   */
  public int getLimitValue() throws FeedException {
    return limit == null ? -1 : toCount(limit, "LIMIT");
  }

  /**
   * The OFFSET row count, or 0 when the query has none.
   */
  public int getOffsetValue() throws FeedException {
    return offset == null ? 0 : toCount(offset, "OFFSET");
  }

  /**
   * The rows that OFFSET and LIMIT keep.
   */
  public <T> List<T> applyLimit(List<T> rows) throws FeedException {
    // An OFFSET past the end is clamped to the list size, which gives an empty view. The sum is
    // computed as a long so a large LIMIT cannot overflow. Example: with 10 rows, OFFSET 8 and
    // LIMIT 5, from is 8 and to is min(13, 10) = 10, so two rows are kept. The result is a subList
    // view backed by rows.
    int from = Math.min(getOffsetValue(), rows.size());
    int count = getLimitValue();
    int to = count < 0 ? rows.size() : (int) Math.min((long) from + count, rows.size());
    return rows.subList(from, to);
  }

  private static int toCount(QueryElement element, String clause) throws FeedException {
    // The element is cast to Condition and evaluated with a null argument. The text of the value,
    // trimmed, must parse as an int.
    Object value = ((Condition) element).evaluate(null);
    try {
      // " 5 " gives 5. Values such as -1, 2.5, or a number beyond the int range fall through to
      // the error below, which quotes the value.
      int count = Integer.parseInt(String.valueOf(value).trim());
      if (count >= 0) return count;
    }
    catch (NumberFormatException e) {
      // reported below
    }
    throw ErrorBuilder.create(ErrorSource.SQL, "The " + clause + " value '" + value + "' is not a row count.");
  }

  @Override
  protected void copyFrom(SqlStatement source) {
    // The superclass copies its own fields first. source must be an AbstractQuery, or the cast
    // throws.
    super.copyFrom(source);
    AbstractQuery original = (AbstractQuery) source;
    firstTable = original.firstTable;
    firstTableName = original.firstTableName;
    groupings = original.groupings;
    groupingExpressions = original.groupingExpressions;
    limit = original.limit;
    offset = original.offset;
    synthetic = original.synthetic;
  }
}
