/*
 * Checks IdentityQueryCommand against an in-memory H2 database in SQL Server mode. The first
 * execute runs the statement's text. Once the insert has produced an identity, the second execute
 * returns that identity as a one-row result instead.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import org.junit.jupiter.api.Test;

class IdentityQueryCommandTest {

  @Test
  void runsTheStatementUntilTheTargetHasAnIdentityThenReturnsIt() throws Exception {
    DynamicsCrmProvider target = new DynamicsCrmProvider(new ProviderConfig("org.h2.Driver", null, "jdbc:h2:mem:identity;MODE=MSSQLServer", null));
    target.open();
    // The table is created through target.connection, so it lives in the same in-memory database
    // that the command uses through setConnection.
    try (Statement ddl = target.connection.createStatement()) {
      ddl.execute("CREATE TABLE Notes (Id INT IDENTITY PRIMARY KEY, Note VARCHAR(20))");
      SqlStatement insert = new DdlStatement("INSERT", new TableReference(null, null, "Notes", null), null);
      insert.setText("INSERT INTO Notes (Note) VALUES ('a')");
      IdentityQueryCommand command = new IdentityQueryCommand();
      command.setConnection(target);
      command.setStatement(insert);

      // No identity yet: the statement text runs at once.
      QueryExecutor ran = (QueryExecutor) command.execute();
      assertEquals(1, ran.getUpdateCount());

      // Now the target reports the identity it gave, and the command returns it.
      CommandResult identity = command.execute();
      assertEquals("SCOPE_IDENTITY", identity.getColumns()[0].getName());
      // One row went into an empty IDENTITY column, so the identity returned is 1.
      assertEquals(1, ((Number) ((Object[]) identity.getRows().get(0))[0]).intValue());
    }
    finally {
      target.close();
    }
  }
}
