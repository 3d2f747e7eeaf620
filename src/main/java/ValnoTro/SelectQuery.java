/*
 * Models a SELECT statement as select items, a first table with its join chain, a list of tables,
 * a prefilter, a where condition, groupings, orderings and sources. Visitors walk all of these
 * through accept, and findColumn resolves an identifier to a table reference by alias before name.
 * The joins list is derived: the constructors, setTables, setFirstTable and copyFrom rebuild it
 * from the first table through QueryAnalysis.collectJoins, so a first-table change should go
 * through those paths. clone builds a blank query and fills it through copyFrom.
 */
package ValnoTro;

/**
 * Represents a Select SQL statement
 */
public class SelectQuery extends AbstractQuery {
  /**
   * A null list means no items were set. getItems hides this by returning a new empty list, while
   * accept and copyFrom test for null themselves.
   */
  private ParameterList<Expression> items; // OPTIONAL - can be null
  private Condition prefilter; // OPTIONAL - can be null, this means we have no prefilter
  private Condition where; // OPTIONAL - can be null, this means we have no where clause
  /**
   * Starts empty, but the constructors and setOrderings may store null, which is why accept and
   * copyFrom check for it.
   */
  private ParameterList<Ordering> orderings = new ParameterList<Ordering>();
  private boolean distinct = false;
  private boolean aggregated = false;

  /**
   * Can hold elements that are not expressions; accept visits only the Expression ones.
   */
  private ParameterList<QueryElement> sources = new ParameterList<QueryElement>();
  /**
   * Element 0 is the first table: getFirstTable reads it before the cached firstTable, and
   * setTables and setFirstTable keep the two in step. addTable appends without touching joins.
   */
  private ParameterList<TableReference> tables = new ParameterList<TableReference>();
  /**
   * Filled only by QueryAnalysis.collectJoins from the first table; setters clear it before
   * refilling, so entries never pile up across calls.
   */
  private ParameterList<Join> joins = new ParameterList<Join>();

  public SelectQuery(SqlStatement parent) {
    super(parent);
  }

  public SelectQuery(SqlStatement parent, int startPosition) {
    super(parent);
    this.startPosition = startPosition;
  }

  /**
   * tables must hold at least one element, because the first one becomes firstTable. An empty list
   * fails at the get(0) call.
   */
  public SelectQuery(ParameterList<Expression> items, Condition prefilter, Condition where,
      ParameterList<Ordering> orderings, ParameterList<QueryElement> sources,
      boolean aggregated, ParameterList<TableReference> tables, ParameterList<GroupingExpression> groupings, boolean distinct, QueryElement limit, QueryElement offset, boolean synthetic,
      SqlStatement parent) {
    super(parent);
    this.items = items;
    this.prefilter = prefilter;
    this.where = where;
    this.orderings = orderings;
    this.sources = sources;
    this.aggregated = aggregated;
    this.tables = tables;
    this.groupings = groupings;
    this.firstTable = tables.get(0);
    this.distinct = distinct;
    this.limit = limit;
    this.offset = offset;
    this.synthetic = synthetic;
    
    // Must run after firstTable is assigned, because the join list is gathered by starting from
    // that table.
    QueryAnalysis.collectJoins(this.joins, this.firstTable);
  }

  public SelectQuery(ParameterList<Expression> items, Condition prefilter, Condition where,
      ParameterList<Ordering> orderings, ParameterList<QueryElement> sources,
      boolean aggregated, TableReference table, ParameterList<GroupingExpression> groupings, boolean distinct, QueryElement limit, QueryElement offset, boolean synthetic,
      SqlStatement parent) {
    super(parent);
    this.items = items;
    this.prefilter = prefilter;
    this.where = where;
    this.orderings = orderings;
    this.sources = sources;
    this.aggregated = aggregated;
    // In the single-table form the table is both the cached firstTable and the only entry of the
    // initially empty tables list.
    this.firstTable = table;
    this.tables.add(table);
    this.groupings = groupings;
    this.distinct = distinct;
    this.limit = limit;
    this.offset = offset;
    this.synthetic = synthetic;
    
    QueryAnalysis.collectJoins(this.joins, this.firstTable);
  }

  /**
   * @see AbstractQuery#accept(Visitor)
   */
  @Override
  public void accept(Visitor visitor) throws Exception {
    // Visits this node first and then its children in a fixed order: items, tables, grouping
    // expressions, where, expression sources, prefilter, then ordering expressions. The joins list
    // itself is not iterated here.
    visitor.visit(this);

    if (items != null) {
      for (Expression item : items) {
        item.accept(visitor);
      }
    }

    for (TableReference table : tables) {
      table.accept(visitor);
    }

    // Reads groupingExpressions, the field that setGroupings assigns.
    if (groupingExpressions != null) {
      for (GroupingExpression grouping : groupingExpressions) {
        grouping.accept(visitor);
      }
    }

    if (where != null) {
      where.accept(visitor);
    }

    if (sources != null) {
      for (QueryElement source : sources) {
        if (source instanceof Expression) {
          ((Expression) source).accept(visitor);
        }
      }
    }

    if (prefilter != null) {
      prefilter.accept(visitor);
    }

    if (orderings != null) {
      for (Ordering ordering : orderings) {
        // Only orderings whose expression is an Expression receive the visitor; others are
        // skipped.
        if (ordering.getExpression() instanceof Expression) {
          ((Expression) ordering.getExpression()).accept(visitor);
        }
      }
    }
  }

  @Override
  public ParameterList<Expression> getItems() {
    // Because a fresh empty list is returned when items is unset, adding to the result leaves this
    // query without items.
    if (items == null) return new ParameterList<Expression>();
    return items;
  }

  /**
   * @see AbstractQuery#getWhere()
   */
  @Override
  public Condition getWhere() {
    return where;
  }

  /**
   * @see AbstractQuery#setWhere(Condition)
   */
  @Override
  public void setWhere(Condition where) {
    this.where = where;
  }

  /**
   * @see AbstractQuery#isDistinct()
   */
  @Override
  public boolean isDistinct() {
    return this.distinct;
  }

  /**
   * @see AbstractQuery#setDistinct(boolean)
   */
  @Override
  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  /**
   * @see AbstractQuery#getFirstTable()
   */
  @Override
  public TableReference getFirstTable() {
    // The tables list wins over the cached firstTable, since addTable or edits to the list
    // returned by getTables can make them differ. The cached value is used only when the list is
    // empty or null.
    if (tables != null && tables.size() > 0) {
      return tables.get(0);
    }
    return firstTable;
  }

  /**
   * @see AbstractQuery#getSources()
   */
  @Override
  public ParameterList<QueryElement> getSources() {
    return this.sources;
  }

  /**
   * @see AbstractQuery#isAggregated()
   */
  @Override
  public boolean isAggregated() {
    return this.aggregated;
  }

  /**
   * @see AbstractQuery#setOrderings(ParameterList)
   */
  @Override
  public void setOrderings(ParameterList<Ordering> orderings) {
    this.orderings = orderings;
  }

  /**
   * @see AbstractQuery#getOrderings()
   */
  @Override
  public ParameterList<Ordering> getOrderings() {
    return this.orderings;
  }

  /**
   * @see AbstractQuery#findColumn(java.lang.String)
   */
  @Override
  public TableReference findColumn(String columnId) {
    
    // A pseudo-column takes the inherited result when there is one. Every other id, and any
    // pseudo-column the inherited lookup misses, drops that result and goes through the table
    // search.
    TableReference column = super.findColumn(columnId);
    if(ConfigUtil.isPseudoColumn(columnId) && column != null)
      return column;
      
    // Slot 0 holds an alias match and slot 1 the first name match, and an alias match wins over an
    // earlier name match. Example: the first table orders, aliased o and joined to a table aliased
    // orders, is searched for "orders". The name match fills slot 1, then the join's alias fills
    // slot 0, so the joined table is returned.
    TableReference[] result = new TableReference[2];

    resolveColumn(getFirstTable(), columnId, result);

    // Runs only when the first table's chain gave no alias match; a name match already in slot 1
    // does not stop it.
    if (result[0] == null && getTables() != null) {
      for (TableReference table : getTables()) {
        resolveColumn(table, columnId, result);
        if (result[0] != null)
          break;
      }
    }

    // Last pass: each join's table starts a new walk along its own chain.
    if (result[0] == null && getJoins() != null) {
      for (Join join : getJoins()) {
        resolveColumn(join.getTable(), columnId, result);
        if (result[0] != null)
          break;
      }
    }

    if (result[0] != null)
      return result[0];

    // Null when no alias and no name matched anywhere.
    return result[1];
  }

  /**
   * Walks the table and its join chain; result[0] receives an alias match and ends the
   * search, result[1] keeps a name match.
   */
  private void resolveColumn(TableReference table, String columnId, TableReference[] result) {
    // Each step checks the table, then its linked table, then moves on to the table of its join,
    // ending at a table with no join.
    while (table != null) {
      if (ConfigUtil.equalsIgnoreCase(columnId, table.getAlias())) {
        result[0] = table;
        return;
      }

      // Because this only fills an empty slot, the first name match found across all passes is
      // kept and later tables cannot replace it.
      if (result[1] == null && ConfigUtil.equalsIgnoreCase(columnId, table.getName())) {
        result[1] = table;
      }

      if (table.getLinkedTable() != null) {
        TableReference linked = table.getLinkedTable();
        if (ConfigUtil.equalsIgnoreCase(columnId, linked.getAlias())) {
          result[0] = table.getLinkedTable();
          return;
        }
        if (result[1] == null && ConfigUtil.equalsIgnoreCase(columnId, linked.getName())) {
          result[1] = table.getLinkedTable();
        }
      }

      if (table.hasJoin()) {
        table = table.getJoin().getTable();
      } else {
        table = null;
      }
    }
  }

  @Override
  public ParameterList<Join> getJoins() {
    return this.joins;
  }

  /**
   * @see AbstractQuery#isComplete()
   */
  @Override
  public boolean isComplete() {
    return QueryAnalysis.isComplete(this);
  }

  /**
   * @see AbstractQuery#isSimple()
   */
  @Override
  public boolean isSimple() {
    return QueryAnalysis.isSimple(this);
  }
  
  public void addTable(TableReference table) {
    this.tables.add(table);
  }

  @Override
  public void addWhere(Condition expr) {
    // Repeated calls nest to the left: a, then (a And b), then ((a And b) And c).
    if (where == null)
      where = expr;
    else
      where = new BinaryCondition(where, LogicalOperator.And, expr);
  }

  /**
   * @return Returns the tables.
   */
  public ParameterList<TableReference> getTables() {
    return this.tables;
  }

  /**
   * @param tables The tables to set.
   */
  public void setTables(ParameterList<TableReference> tables) {
    this.tables = tables;
    // tables must not be null. An empty list also clears the cached first table and its name.
    if (this.tables.size() > 0) {
      this.firstTable = this.tables.get(0);
      this.firstTableName = firstTable != null ? firstTable.getName() : null;
    }
    else {
      this.firstTable = null;
      this.firstTableName = null;
    }
    // Cleared first because collectJoins adds to the list, and the old joins belonged to the
    // previous first table.
    this.joins.clear();
    QueryAnalysis.collectJoins(this.joins, this.firstTable);
  }
  
  @Override
  public void setFirstTable(TableReference table) {
    // Replaces slot 0 instead of inserting, so the other tables keep their places; an empty list
    // gets the table as its only entry.
    if (tables.size() == 0) {
      tables.add(table);
    }
    else {
      tables.set(0, table);
    }
    firstTable = table;
    firstTableName = firstTable != null ? firstTable.getName() : null;
    this.joins.clear();
    QueryAnalysis.collectJoins(this.joins, this.firstTable);
  }

  public Condition getPrefilter() {
    return prefilter;
  }

  @Override
  public void setItems(ParameterList<Expression> items) {
    this.items = items;
  }

  public void setPrefilter(Condition prefilter) {
    this.prefilter = prefilter;
  }

  /**
   * @see AbstractQuery#setGroupings(ParameterList)
   */
  @Override
  public void setGroupings(ParameterList<GroupingExpression> groupings) {
    this.groupingExpressions = groupings;
  }

  /**
   * @param sources
   */
  public void setSources(ParameterList<QueryElement> sources, boolean aggregated) {
    // sources and the aggregated flag are set together, so the flag always goes with the list it
    // describes.
    this.aggregated = aggregated;
    this.sources = sources;
  }
  
  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    // Starts from a blank query with a null parent; copyFrom then fills in the fields.
    SelectQuery clone = new SelectQuery(null);
    
    clone.copyFrom(this);
    
    return clone;
  }
  
  /**
   * @see AbstractQuery#copyFrom(SqlStatement)
   */
  @Override
  protected void copyFrom(SqlStatement source) {
    super.copyFrom(source);
        
    SelectQuery original = (SelectQuery) source;
    // Each non-null list and condition is replaced by the result of its clone(), and a null stays
    // null.
    items = original.items == null ? null : (ParameterList<Expression>) original.items.clone();
    prefilter = original.prefilter == null ? null : (Condition) original.prefilter.clone();
    where = original.where == null ? null : (Condition) original.where.clone();
    orderings = original.orderings == null ? null : (ParameterList<Ordering>) original.orderings.clone();
    sources = original.sources == null ? null : (ParameterList<QueryElement>) original.sources.clone();
    tables = original.tables == null ? null : (ParameterList<TableReference>) original.tables.clone();
    // Joins are not cloned but rebuilt from the copied tables' first entry, so they follow the
    // copy's own first table.
    joins = original.joins == null ? null : new ParameterList<Join>();
    if (tables != null && tables.size() > 0) {
      QueryAnalysis.collectJoins(this.joins, tables.get(0));
    }
    distinct = original.distinct;
    aggregated = original.aggregated;
  }
}
