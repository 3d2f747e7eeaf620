package ValnoTro;

/*
** Executes a truncate command
*/
public class TruncateCommand extends AbstractCommand {


  public TruncateCommand(){

  }


  /*
  ** Executes the truncate command on the specified source
  ** OUT: the result of the command execution
  */
  @Override
  public CommandResult execute() throws Exception{
    // The plan is kept in the field after execution starts.
    QueryRequest query = new QueryRequest(source, params, null,  null);
    QueryExecutor exec = createExecutor();
    plan = createPlan(exec, query);
    return exec.run(plan, options, limit);
  }

  /*
  ** Prepares the execution of the truncate command by determining whether the
  ** command can be executed
  */
  @Override
  public void prepare() throws Exception {
    // The base preparation runs first, so the fields read below are set.
    super.prepare();
    // Step 1 is labelled TRUNCATE only when the truncate flag is set and the source has a path.
    if (truncate && source.getPath() != null){
      setStep(1, "TRUNCATE");
    }
    // This check runs whether or not step 1 was set.
    if (!capabilities.supports("truncate")){
      throw ErrorBuilder.create(ErrorSource.STMT,"The query cannot be executed: [TRUNCATE] is not supported.");
    }
  }
}
