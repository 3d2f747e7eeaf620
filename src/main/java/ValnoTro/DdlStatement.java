/*
 * Statement node for table-changing verbs, holding the verb, the target table and an optional
 * definition. A visitor is led only into the table reference.
 */
package ValnoTro;

/**
 * A statement that changes a table rather than reading it (TRUNCATE TABLE x), with its
 * definition when it has one.
 */
public class DdlStatement extends SqlStatement {
  private final String keyword;
  private final TableReference table;
  private final Object definition;

  public DdlStatement(String keyword, TableReference table, Object definition) {
    super(null);
    this.keyword = keyword;
    this.table = table;
    this.definition = definition;
  }

  /**
   * The statement's verb, such as TRUNCATE.
   */
  public String getKeyword() {
    return keyword;
  }

  @Override
  public TableReference getTable() {
    return table;
  }

  public Object getDefinition() {
    return definition;
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    // Only the table is walked; the definition is not. The table must be non-null here.
    table.accept(visitor);
  }
}
