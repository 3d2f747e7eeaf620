/*
 * Represents an EXEC procedure call in the statement tree, reporting the procedure as its table
 * and passing visitors through the call's parts.
 */
package ValnoTro;

/**
 * EXEC procedure Name = value, ...: a procedure call with its named arguments.
 */
public class ExecStatement extends SqlStatement {
  private final TableReference procedure;
  private final ParameterList<ParameterNode> arguments;

  public ExecStatement(TableReference procedure, ParameterList<ParameterNode> arguments) {
    super(null);
    this.procedure = procedure;
    this.arguments = arguments;
  }

  /**
   * The procedure called.
   */
  @Override
  public TableReference getTable() {
    return procedure;
  }

  public ParameterList<ParameterNode> getArguments() {
    return arguments;
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    // The procedure is visited first, then each argument's value in list order; the argument names
    // themselves are not visited.
    procedure.accept(visitor);
    for (ParameterNode argument : arguments) {
      argument.getValue().accept(visitor);
    }
  }
}
