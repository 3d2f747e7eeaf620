/*
 * Immutable name-and-value pair for a named argument of a procedure call. When it is cloned
 * through QueryElement, the copy shares the same value node.
 */
package ValnoTro;

/**
 * A named parameter of a procedure call: Name = value.
 */
public class ParameterNode extends QueryElement {
  private final String name;
  private final Condition value;

  public ParameterNode(String name, Condition value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  /**
   * The value node: a literal, or a parameter bound later.
   */
  public Condition getValue() {
    return value;
  }
}
