/*
 * A table node that is one of three kinds: named, derived from a statement, or belonging to a
 * parent table. The three constructors set the parts for each kind, and hasStatement and
 * hasParentTable tell the kinds apart. The name parts and alias are final; the statement, parent,
 * linked table and join fields are not.
 */
package ValnoTro;

/**
 * A table of a statement: [catalog.][schema.]name [alias], or a table made of a statement (a
 * derived table), or a table that belongs to a parent table.
 */
public class TableReference extends QueryElement {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;
  private SqlStatement statement;
  private TableReference parentTable;
  private TableReference linkedTable;
  private Join join;

  public TableReference(String catalog, String schema, String name, String alias) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.alias = alias;
  }

  /**
   * A derived table: the rows of a statement under an alias.
   */
  public TableReference(SqlStatement statement, String alias) {
    // A derived table has a null name, so getPath returns null and the alias is how it is referred
    // to.
    this(null, null, null, alias);
    this.statement = statement;
  }

  /**
   * A table that belongs to a parent table.
   */
  public TableReference(String name, TableReference parentTable) {
    // A child table has only a name, so getPath returns just that name because schema and catalog
    // stay null.
    this(null, null, name, null);
    this.parentTable = parentTable;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  /**
   * The dotted path catalog.schema.name of a named table; null for a derived table.
   */
  public String getPath() {
    if (name == null) return null;
    // Builds the path from the inside out: catalog c, schema s and name t give c.s.t, while schema
    // s alone gives s.t.
    String path = name;
    if (schema != null) path = schema + "." + path;
    if (catalog != null) path = catalog + "." + path;
    return path;
  }

  public boolean hasStatement() {
    return statement != null;
  }

  public SqlStatement getStatement() {
    return statement;
  }

  public boolean hasParentTable() {
    return parentTable != null;
  }

  public TableReference getParentTable() {
    return parentTable;
  }

  public TableReference getLinkedTable() {
    return linkedTable;
  }

  public boolean hasJoin() {
    return join != null;
  }

  public Join getJoin() {
    return join;
  }

  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
  }

  @Override
  public Object clone() {
    // super.clone copies every field; only the statement is cloned again, so the copy gets its own
    // statement object, whose shallow clone still shares its parameters. parentTable, linkedTable
    // and join stay shared.
    TableReference copy = (TableReference) super.clone();
    copy.statement = statement == null ? null : (SqlStatement) statement.clone();
    return copy;
  }
}
