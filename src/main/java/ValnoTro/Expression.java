package ValnoTro;

/**
 * An expression of a statement: a select item, a condition or one of its operands.
 */
public abstract class Expression extends QueryElement {

  /**
   * Hands this node, then the nodes it holds, to the visitor.
   */
  public abstract void accept(Visitor visitor) throws Exception;
}
