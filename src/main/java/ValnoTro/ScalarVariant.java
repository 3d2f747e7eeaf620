/*
 * Condition node for a literal or a parameter. Evaluating it ignores the row and returns the
 * binding's value, and fails if the binding was never filled.
 */
package ValnoTro;

import java.util.function.Function;

/**
 * A value in a statement: a literal, or a parameter whose binding is filled later.
 */
public class ScalarVariant extends Condition {
  private final Binding binding;

  public ScalarVariant(Binding binding) {
    this.binding = binding;
  }

  public Binding getBinding() {
    return binding;
  }

  /**
   * The bound value; a parameter that was given no value is an error.
   */
  @Override
  public Object evaluate(Function<String, Object> row) throws FeedException {
    // Checked when the node is evaluated, not when it is built, so a statement can be built before
    // its parameters are bound.
    if (!binding.isBound()) {
      throw ErrorBuilder.create(ErrorSource.SQL, "No value was given for parameter " + binding.getIndex() + ".");
    }
    return binding.getObject();
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    // Calls the visitor's overload for ScalarVariant, so the visitor handles this node type on its
    // own.
    visitor.visit(this);
  }
}
