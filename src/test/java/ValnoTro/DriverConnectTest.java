/*
 * Checks how the driver parses URLs and properties through DriverManager. It covers the prefixes
 * and letter cases it accepts, and the marker segments that change validation or record a
 * config-only flag. Unknown names are refused and reported lowercased with spaces removed, and URL
 * values win over Properties. It also checks defaults such as Timeout and the descriptions from
 * getPropertyInfo. One test runs queries against a stub API to show that each connection keeps its
 * own organization.
 */
package ValnoTro;

import cdata.jdbc.claudecompliance.ClaudeComplianceConnection;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class DriverConnectTest {

    /**
     * Reaches the parsed configuration through the driver's own connection class; any other
     * Connection fails the cast.
     */
    private static ConnectionConfiguration config(Connection c) {
        return ((ClaudeComplianceConnection) c).getConfig();
    }

    @Test
    void connectsThroughDriverManagerInEveryUrlForm() throws Exception {
        // Forms with and without an extra segment, in upper case, with the config and novalidation
        // markers, and with the oda: prefix; the novalidation form accepts even the unknown Bogus
        // property.
        String[] urls = {
            "jdbc:claudecompliance:APIKey=k1;URL=http://127.0.0.1:1",
            "jdbc:cdata:claudecompliance:APIKey=k2",
            "JDBC:CDATA:ClaudeCompliance:APIKey=k3",
            "jdbc:cdata:claudecompliance:config:APIKey=k4",
            "oda:jdbc:claudecompliance:APIKey=k5",
            "oda:jdbc:cdata:claudecompliance:novalidation:APIKey=k6;Bogus=1",
        };
        for (String url : urls) {
            try (Connection c = DriverManager.getConnection(url, new Properties())) {
                assertTrue(c instanceof ClaudeComplianceConnection, url);
            }
        }
        assertEquals("http://127.0.0.1:1", config(DriverManager.getConnection(urls[0])).getProperty("URL"));
        // The config marker is kept as the DriverConfigOnly property.
        assertEquals("true", config(DriverManager.getConnection(urls[3])).getProperty("DriverConfigOnly"));
        // connect answers null for a URL meant for another driver, which JDBC requires so
        // DriverManager can try the next one.
        assertNull(new ClaudeComplianceDriver().connect("jdbc:other:APIKey=k", new Properties()));
        // Any prefix before jdbc other than oda: is refused.
        assertFalse(new ClaudeComplianceDriver().acceptsURL("x:jdbc:claudecompliance:APIKey=k"));
    }

    @Test
    void unknownPropertyNameIsRefusedByName() {
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:claudecompliance:APIKey=k7;Bogus=1"));
        // The unknown name is reported lowercased: "Bogus" becomes "bogus", and "Wrong Name" below
        // becomes "wrongname" with its space dropped.
        assertTrue(e.getMessage().contains("bogus"), e.getMessage());
        Properties p = new Properties();
        p.setProperty("Wrong Name", "1");
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:claudecompliance:APIKey=k8", p));
        assertTrue(e.getMessage().contains("wrongname"), e.getMessage());
    }

    @Test
    void propertiesAreNormalizedDefaultedAndUrlValuesWin() throws Exception {
        Properties p = new Properties();
        // The underscore is dropped, so this fills OrganizationUUID.
        p.setProperty("Organization_UUID", "org-1");
        p.setProperty("PageSize", "20");
        // "Page Size= 10 " becomes PageSize "10", with the space in the name removed and the value
        // trimmed, and this URL value beats the Properties value 20; the quoted value keeps its
        // own ';' and '='.
        Connection c = DriverManager.getConnection("jdbc:claudecompliance:APIKey=k9;Page Size= 10 ;Other='a=1;b=2'", p);
        ConnectionConfiguration cfg = config(c);
        assertEquals("org-1", cfg.getProperty("OrganizationUUID"));
        assertEquals("10", cfg.getProperty("PageSize"));
        assertEquals("a=1;b=2", cfg.getProperty("Other"));
        // Timeout is not given, so it takes the default of 60; OdaUrl stays unset for a URL
        // without oda:.
        assertEquals("60", cfg.getProperty("Timeout"));
        assertNull(cfg.getProperty("OdaUrl"));
    }

    @Test
    void eachConnectionRunsWithItsOwnProperties() throws Exception {
        com.sun.net.httpserver.HttpServer api = stub.ComplianceApiStub.start(0);
        String url = "jdbc:claudecompliance:URL=http://127.0.0.1:" + api.getAddress().getPort();
        try {
            // Each organization on the stub has a different first user, so a wrong result would
            // show that one connection's properties leaked into the next.
            for (String[] orgAndUser : new String[][] {
                    {"4f6a1c2e-8b3d-4e5f-9a7b-1c2d3e4f5a6b", "user_01alice"}, {"9b8c7d6e-5f4a-4b3c-8d2e-1f0a9b8c7d6e", "user_01dave"}}) {
                Properties p = new Properties();
                p.setProperty("APIKey", "test-key");
                p.setProperty("OrganizationUUID", orgAndUser[0]);
                try (Connection c = DriverManager.getConnection(url, p);
                     ResultSet rs = c.createStatement().executeQuery("SELECT Id FROM OrganizationUsers")) {
                    assertTrue(rs.next());
                    assertEquals(orgAndUser[1], rs.getString(1));
                }
            }
            Properties bad = new Properties();
            bad.setProperty("Colour", "red");
            // An unknown name is refused when it comes through Properties, just as in the URL.
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, bad));
        } finally {
            api.stop(0);
        }
    }

    @Test
    void describesPropertiesForPlainAndAliasUrls() throws Exception {
        Driver d = DriverManager.getDriver("jdbc:claudecompliance:");
        // "apikey" in the URL fills the APIKey entry, which comes first in the returned array.
        DriverPropertyInfo[] info = d.getPropertyInfo("jdbc:claudecompliance:apikey=abc", null);
        DriverPropertyInfo apiKey = info[0];
        assertEquals("APIKey", apiKey.name);
        assertEquals("abc", apiKey.value);
        assertTrue(apiKey.required);
        assertTrue(apiKey.description.contains("Compliance Access Key"));
        DriverPropertyInfo firewall = Arrays.stream(info).filter(i -> i.name.equals("FirewallType")).findFirst().get();
        // choices lists the allowed FirewallType values in this order.
        assertArrayEquals(new String[] {"NONE", "TUNNEL", "SOCKS4", "SOCKS5"}, firewall.choices);

        // The oda: form adds an OdaUrl entry, and APIKey stays required.
        DriverPropertyInfo[] alias = d.getPropertyInfo("oda:jdbc:claudecompliance:APIKey=abc", null);
        assertTrue(Arrays.stream(alias).anyMatch(i -> i.name.equals("OdaUrl")));
        assertTrue(Arrays.stream(alias).filter(i -> i.name.equals("APIKey")).findFirst().get().required);
    }
}
