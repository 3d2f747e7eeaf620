/*
 * Checks SapHanaProvider.prepareRequest against an H2 database that holds a table and a view that
 * fails only when read. The third argument decides whether the requested relation is actually read
 * before the request is returned. The first request is never returned in place of the second, and
 * the thread context records the request that was returned.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class SapHanaProviderTest {

    @Test
    void readsTheRequestedTableBeforePreparingAndNeverFallsBack() throws Exception {
        SapHanaProvider hana = new SapHanaProvider(new ProviderConfig("org.h2.Driver", null, "jdbc:h2:mem:", null));
        hana.open();
        try (Statement st = hana.connection.createStatement()) {
            // A view that exists but cannot be read: only running the query finds that out.
            st.execute("CREATE TABLE \"Raw\" (\"S\" VARCHAR(5))");
            st.execute("INSERT INTO \"Raw\" VALUES ('x')");
            // The cast of 'x' to INT succeeds at CREATE VIEW and fails only when rows are read.
            st.execute("CREATE VIEW \"Broken\" AS SELECT CAST(\"S\" AS INT) AS \"N\" FROM \"Raw\"");
        }
        ThreadContext context = ThreadContext.getInstance();
        ProviderRequest request = new ProviderRequest(null, null, "Raw");
        ProviderRequest broken = new ProviderRequest(null, null, "Broken");
        ProviderRequest missing = new ProviderRequest(null, null, "Missing");

        // With false the broken view is not read, so it is returned as given.
        assertSame(broken, hana.prepareRequest(request, broken, false, context));
        // With true the read fails, and the error surfaces as an SQLException instead of the first
        // request being used.
        assertThrows(SQLException.class, () -> hana.prepareRequest(request, broken, true, context));
        // A relation that does not exist still comes back as given, and it becomes the thread
        // context's session.
        assertSame(missing, hana.prepareRequest(request, missing, true, context));
        assertSame(missing, context.getSession());
        hana.close();
    }
}
