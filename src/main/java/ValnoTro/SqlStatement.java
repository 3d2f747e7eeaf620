/*
 * The base of parsed statements: it keeps the source text and the bindings, and lets visitors walk
 * the tree through accept. SqlParser sets the text and fills the parameter list only after it has
 * built the statement. clone is a shallow Object copy, so a clone shares the same ParameterList
 * and parent until copyFrom or a subclass replaces them.
 */
package ValnoTro;

/**
 * A parsed SQL statement: its text, the parameters its ? markers bind, and the statement that
 * holds it (null at the top).
 */
public abstract class SqlStatement implements Cloneable {
  protected SqlStatement parent;
  protected int startPosition;
  private String text;
  private ParameterList<Binding> parameters = new ParameterList<Binding>();

  protected SqlStatement(SqlStatement parent) {
    this.parent = parent;
  }

  /**
   * The SQL text the statement was parsed from.
   */
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * The parameters in the order of their markers; bind a value with get(i - 1).setValue(v).
   */
  public ParameterList<Binding> getParameters() {
    return parameters;
  }

  /**
   * The table (or procedure) the statement is about.
   */
  public abstract TableReference getTable();

  public abstract void accept(Visitor visitor) throws Exception;

  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so this branch should not run; it is rethrown unchecked so
      // that clone declares no checked exception.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Takes the parts of the statement; the copy shares the parameter bindings.
   */
  protected void copyFrom(SqlStatement source) {
    parent = source.parent;
    startPosition = source.startPosition;
    text = source.text;
    parameters = source.parameters;
  }
}
