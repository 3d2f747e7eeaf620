/*
 * Runs a single parsed statement against the data source. A caller sets the connection and the
 * statement, then calls prepare, which copies into fields the statement's table, its parameters, a
 * TRUNCATE flag and the dialect's default options. The caller then calls execute, which runs
 * resolveIdentity and then buildCommand. Subclasses override those hooks and the executor and plan
 * factories. As written here, buildCommand, createExecutor and createPlan each throw
 * SQLFeatureNotSupportedException.
 */
package ValnoTro;

import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;

/**
 * Runs one parsed statement against the data source. prepare reads the statement and asks the
 * dialect what the source supports; execute runs it.
 */
public abstract class AbstractCommand implements SqlContext {
  protected SqlDialect dialect = SqlDialect.DEFAULT;
  protected DialectOptions capabilities;
  protected SqlStatement statement;
  protected AbstractProvider connection;
  protected TableReference source;
  protected ParameterList<Binding> params;
  protected CommandOptions options;
  /**
   * Starts at -1, which is the value before any row limit is set.
   */
  protected int limit = -1;
  protected QueryRequest plan;
  protected boolean truncate;
  private final ArrayList<String> steps = new ArrayList<String>();

  /**
   * The cache target the command runs on.
   */
  public void setConnection(AbstractProvider connection) {
    this.connection = connection;
  }

  public void setStatement(SqlStatement statement) {
    this.statement = statement;
  }

  /**
   * Takes the statement's table, parameters and kind, and the source's capabilities.
   */
  public void prepare() throws Exception {
    // setStatement must be called before prepare, or the statement.getTable call below throws a
    // NullPointerException.
    capabilities = dialect.getDefaultOptions(this);
    source = statement.getTable();
    params = statement.getParameters();
    // This is true only for a DdlStatement whose keyword is TRUNCATE in any letter case, such as
    // "truncate". Every other kind of statement leaves it false.
    truncate = statement instanceof DdlStatement && "TRUNCATE".equalsIgnoreCase(((DdlStatement) statement).getKeyword());
  }

  /**
   * Runs the command: finds the identity of what it inserted, then builds its result.
   */
  public CommandResult execute() throws Exception {
    // This runs before buildCommand, so any identity a subclass finds is already in place when the
    // result is built.
    resolveIdentity();
    return buildCommand();
  }

  /**
   * A command that inserts nothing has no identity to find.
   */
  public void resolveIdentity() throws Exception {
  }

  public CommandResult buildCommand() throws Exception {
    throw new SQLFeatureNotSupportedException("The statement cannot be run on the data source.");
  }

  /**
   * Labels a step of the command's plan, numbered from 1.
   */
  protected void setStep(int index, String label) {
    while (steps.size() < index) steps.add(null);
    // The loop above pads the list with nulls so that position index-1 exists. For example,
    // labelling step 3 on an empty list adds three nulls and then sets the third one. An index
    // below 1 throws IndexOutOfBoundsException.
    steps.set(index - 1, label);
  }

  protected QueryExecutor createExecutor() throws Exception {
    throw new SQLFeatureNotSupportedException("The statement cannot be run on the data source.");
  }

  protected QueryRequest createPlan(QueryExecutor exec, QueryRequest query) throws Exception {
    throw new SQLFeatureNotSupportedException("The statement cannot be run on the data source.");
  }
}
