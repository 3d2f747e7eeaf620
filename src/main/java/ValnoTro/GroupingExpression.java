/*
 * Visitors pass straight through to the wrapped expression and never see this node.
 */
package ValnoTro;

/**
 * A GROUP BY term.
 */
public class GroupingExpression extends Expression {
  private final Expression expression;

  public GroupingExpression(Expression expression) {
    this.expression = expression;
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    expression.accept(visitor);
  }
}
