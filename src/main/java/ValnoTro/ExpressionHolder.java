package ValnoTro;

/**
 * Holds a statement object together with a list of select items.
 */

public abstract class ExpressionHolder {
  /**
   * The wrapped SQL statement object.
   */
  private final SqlStatement source;

  /**
   * The list of select items.
   */
  private final ParameterList<Expression> items;

  /**
   * Creates an ExpressionHolder.
   *
   * @param source
   *    The wrapped SQL statement object.
   * @param items
   *    The list of select items.
   */
  protected ExpressionHolder(SqlStatement source, ParameterList<Expression> items) {
    // Both arguments are stored as given. Null is accepted, and the list is not copied, so changes
    // made by the caller are seen here.
    this.source = source;
    this.items = items;
  }

  /**
   * Returns the wrapped SQL statement object.
   */
  public SqlStatement getSource() {
    return source;
  }

  /**
   * Returns the list of select items.
   */
  public ParameterList<Expression> getItems() {
    return items;
  }
}
