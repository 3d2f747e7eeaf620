/*
 * Drives a connection object through settings strings and its data callback. resolveConfig with
 * "Name=value" stores a value and returns "", and with a bare "Name" it reads the value back. The
 * test covers refused and unknown settings and an endpoint that stands in for OAuth until reset.
 * It then checks token refreshes against a local OAuth stub, and how responses and errors are
 * counted by status.
 */
package ValnoTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import stub.OAuthTokenStub;

class CloudStorageConnectionTest {
    /**
     * A single entry point both writes and reads a setting, depending only on whether the string
     * holds '='.
     */
    private static String config(CloudStorageConnection conn, String setting) {
        return conn.resolveConfig(new ConfigProperty(setting));
    }

    @Test
    void routesConfigAndRefreshesAnExpiredTokenBeforeData() throws Exception {
        CloudStorageConnection conn = new CloudStorageConnection(null, null);
        assertEquals("", config(conn, "AccessKey=AK1"));
        assertEquals("AK1", config(conn, "AccessKey"));
        // Lower-case "secretkey" still reaches the SecretKey setting.
        config(conn, "secretkey=SK1");
        assertEquals("SK1", conn.getSecretKey());
        // A known but refused setting throws and names itself in the message, while an unknown
        // name throws too.
        ConfigException refused = assertThrows(ConfigException.class, () -> config(conn, "UseTransferAcceleration=true"));
        assertTrue(refused.getMessage().contains("UseTransferAcceleration"));
        assertThrows(ConfigException.class, () -> config(conn, "NoSuchSetting"));
        config(conn, "LogLevel=3");
        assertEquals("3", config(conn, "LogLevel"));

        // The endpoint is kept in the session token; with one set, OAuth is not consulted.
        conn.setEndpoint("session-1");
        assertEquals("session-1", conn.getEndpoint());

        try (OAuthTokenStub tokens = new OAuthTokenStub("client", "secret", "refresh-1", 3600)) {
            config(conn, "OAuthTokenURL=" + tokens.tokenUrl());
            config(conn, "OAuthClientId=client");
            config(conn, "OAuthClientSecret=secret");
            config(conn, "OAuthRefreshToken=refresh-1");
            // An endpoint is set, so data is handled without asking the stub for a token.
            conn.onData("/b/o", 200, new byte[] {1}, 0, false);
            assertEquals(0, tokens.issued());

            // After reset the endpoint is empty, so the next data call has to fetch a token.
            conn.reset();
            assertEquals("", conn.getEndpoint());
            config(conn, "OAuthTokenURL=" + tokens.tokenUrl());
            conn.onData("/b/o", 200, new byte[] {2}, 0, false);
            // The first token the stub issues is stored as the OAuthAccessToken setting.
            assertEquals("access-1", config(conn, "OAuthAccessToken"));
            // The new token is good for an hour: the next data needs no refresh.
            conn.onData("/b/o", 404, new byte[] {3}, 0, false);
            assertEquals(1, tokens.issued());
            // After reset, the 200 counts as a response and the 404 as an error.
            assertEquals(1, conn.getResponses().size());
            assertEquals(1, conn.getErrors().size());

            // With no access token, a refresh is forced, and a refresh token the stub rejects
            // makes onData throw.
            config(conn, "OAuthAccessToken=");
            config(conn, "OAuthRefreshToken=revoked");
            assertThrows(ConfigException.class, () -> conn.onData("/b/o", 200, new byte[0], 0, false));
        }
    }
}
