/*
 * Opens the provider against in-memory H2 and SQLite databases and checks the type list it builds.
 * H2 gives sixteen entries ending in UUID, and SQLite gives fifteen ending in TIMESTAMP.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class DynamicsCrmProviderTest {

    @Test
    void typeListEndsWithUuidOnlyWhenTheTargetListsOne() throws Exception {
        Vector withUuid = typesOn("org.h2.Driver", "jdbc:h2:mem:");
        assertEquals(16, withUuid.size());
        assertEquals("UUID", ((TypeInfo) withUuid.lastElement()).typeName);

        Vector without = typesOn("org.sqlite.JDBC", "jdbc:sqlite::memory:");
        assertEquals(15, without.size());
        assertEquals("TIMESTAMP", ((TypeInfo) without.lastElement()).typeName);
    }

    /**
     * Opens the provider, asserts it is active, and returns its type list; close runs in finally,
     * even when the assertion fails.
     */
    private static Vector typesOn(String driverClass, String url) throws Exception {
        DynamicsCrmProvider provider = new DynamicsCrmProvider(new ProviderConfig(driverClass, null, url, null));
        provider.open();
        try {
            assertTrue(provider.capabilities.active);
            return provider.getTypeInfo();
        } finally {
            provider.close();
        }
    }
}
