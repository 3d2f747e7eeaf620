/*
 * Evaluates AND and OR over two child conditions against a row, and stops early when the left side
 * settles the result. accept visits the parent before its children, and clone copies both
 * children.
 */
package ValnoTro;

import java.util.function.Function;

/**
 * Two conditions joined by AND or OR, with SQL's three-valued logic: FALSE AND unknown is FALSE,
 * TRUE OR unknown is TRUE, any other unknown stays unknown.
 */
public class BinaryCondition extends Condition {
  private Condition left;
  private final LogicalOperator operator;
  private Condition right;

  public BinaryCondition(Condition left, LogicalOperator operator, Condition right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
    left.setParent(this);
    right.setParent(this);
  }

  public Condition getLeft() {
    return left;
  }

  public Condition getRight() {
    return right;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  @Override
  public Object evaluate(Function<String, Object> row) throws FeedException {
    Boolean a = left.test(row);
    // A side whose value differs from and decides the result: false ends an AND, true ends an OR.
    boolean and = operator == LogicalOperator.And;
    // The right side is not evaluated when the left one decides.
    if (a != null && a.booleanValue() != and) return a;
    Boolean b = right.test(row);
    if (b != null && b.booleanValue() != and) return b;
    // Reached only when neither side decided: any unknown gives null, else both equal and, e.g.
    // TRUE AND TRUE gives TRUE, FALSE OR FALSE gives FALSE.
    return a == null || b == null ? null : Boolean.valueOf(and);
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
    left.accept(visitor);
    right.accept(visitor);
  }

  @Override
  public Object clone() {
    // left and right are not final so the shallow copy from super.clone can be given its own
    // children.
    BinaryCondition copy = (BinaryCondition) super.clone();
    copy.left = copyOf(left, copy);
    copy.right = copyOf(right, copy);
    return copy;
  }
}
