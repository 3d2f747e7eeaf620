/*
 * Owns its argument list and makes itself the parent of each argument. It can be walked by
 * visitors and cloned deeply, but evaluate always throws.
 */
package ValnoTro;

import java.util.function.Function;

/**
 * A function call, name(arguments).
 */
public class FunctionCall extends Condition {
  private final String name;
  private ParameterList<Condition> arguments;

  public FunctionCall(String name, ParameterList<Condition> arguments) {
    this.name = name;
    this.arguments = arguments;
    for (Condition argument : arguments) {
      argument.setParent(this);
    }
  }

  public String getName() {
    return name;
  }

  public ParameterList<Condition> getArguments() {
    return arguments;
  }

  /**
   * Functions are not evaluated on rows.
   */
  @Override
  public Object evaluate(Function<String, Object> row) throws FeedException {
    throw ErrorBuilder.create(ErrorSource.SQL, "The function " + name + " is not supported.");
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
    // The walk is pre-order: the call is visited before its arguments, left to right.
    for (Condition argument : arguments) {
      argument.accept(visitor);
    }
  }

  @Override
  public Object clone() {
    FunctionCall copy = (FunctionCall) super.clone();
    // super.clone would share the argument list, so the copy gets a new list filled with copyOf of
    // each argument, given the copy.
    copy.arguments = new ParameterList<Condition>();
    for (Condition argument : arguments) {
      copy.arguments.add(copyOf(argument, copy));
    }
    return copy;
  }
}
