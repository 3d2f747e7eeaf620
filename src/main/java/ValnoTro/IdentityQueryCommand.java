/*
 * Checks for a generated identity through SCOPE_IDENTITY, then builds either an identity command
 * or a plain query run. resolveIdentity must be called before buildCommand; otherwise the flag
 * stays false and the query path is taken.
 */
package ValnoTro;

import java.sql.ResultSet;
import java.util.Vector;

class IdentityQueryCommand extends AbstractCommand {
    private boolean identityResolved = false;

    @Override
    public void resolveIdentity() throws Exception {
        IQuery query = connection.createQuery();
        ResultSet resultSet = query.execute(new FunctionCall("SCOPE_IDENTITY", new ParameterList<Condition>()));
        // True when the function call returned at least one row.
        identityResolved = resultSet.next();
    }

    @Override
    public CommandResult buildCommand() throws Exception {
        if (identityResolved) {
            IdentityCommand command = new IdentityCommand();
            command.setConnection(connection);
            command.setStatement(statement);
            command.setIndex(1);
            command.prepare();
            return command.buildCommand();
        } else {
            // The empty select only yields a CommandResult whose columns seed the executor's
            // metadata.
            SelectCommand initialCommand = new SelectCommand(connection, null);
            CommandResult commandResult = initialCommand.select(new ColumnNode[]{}, new Vector()).getResult();
            CommandOptions options = new CommandOptions(connection, null, new ColumnNode[]{});
            options.set(ParserOption.SourceResolvesFunctions, "Disable");
            QueryExecutor queryExecutor = new QueryExecutor(connection, statement.getText(), commandResult);
            queryExecutor.setMetadata(new ResultMetadata(commandResult.getColumns()));
            queryExecutor.setOptions(options);
            // Non-lazy, so the statement text runs here before the executor is returned.
            queryExecutor.setLazy(false);
            queryExecutor.execute();
            return queryExecutor;
        }
    }
}
