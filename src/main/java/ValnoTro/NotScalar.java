/*
 * A Condition that negates its operand's three-valued result. It registers itself as the operand's
 * parent, visits itself before the operand, and gives a clone its own copy of the operand.
 */
package ValnoTro;

import java.util.function.Function;

/**
 * NOT of a condition; NOT of unknown stays unknown.
 */
public class NotScalar extends Condition {
  private Condition operand;

  public NotScalar(Condition operand) {
    this.operand = operand;
    operand.setParent(this);
  }

  public Condition getOperand() {
    return operand;
  }

  @Override
  public Object evaluate(Function<String, Object> row) throws FeedException {
    Boolean value = operand.test(row);
    // test gives null for unknown, so true becomes false, false becomes true, and unknown stays
    // null.
    return value == null ? null : Boolean.valueOf(!value.booleanValue());
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
    operand.accept(visitor);
  }

  @Override
  public Object clone() {
    NotScalar copy = (NotScalar) super.clone();
    // The clone gets its own operand from copyOf, with the copy passed in as the new parent,
    // instead of sharing the original's.
    copy.operand = copyOf(operand, copy);
    return copy;
  }
}
