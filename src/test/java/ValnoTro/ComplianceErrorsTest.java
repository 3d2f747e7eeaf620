/*
 * Runs SQL through the JDBC driver against local HTTP servers and checks how failures surface:
 * either as SQLException messages or as the FeedException carried as their cause. A purpose-built
 * server reads a status, and optionally a header, from the URL override's path, so each query
 * fails in a chosen way. A shared stub serves valid data for the settings checks. Servers bind to
 * port 0 and are stopped in finally blocks.
 */
package ValnoTro;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Errors of the API through the driver: the envelope's message, how ComplianceHelper.mapError
 * classifies 429, 500 and 529 (CodeArtifactVersions requests through it), a page token the API
 * repeats; and errors of the settings.
 */
class ComplianceErrorsTest {

    /**
     * The URL override http://host/<status>[/<header>/<value>] makes every request answer that
     * status with an error envelope (and header); organizations always answers a page that names
     * the same next page.
     */
    static HttpServer server() throws Exception {
        // Port 0 lets the system choose a free port, which the tests read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // With an override such as /429/retry-after/7, the request path starts with those
            // segments, so parts[1] is the status and parts[2] is a header name, or the API's own
            // "v1" segment when no header was given.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // has_more with next_page "same" makes the driver ask for the page it just read.
            String body = "{\"data\":[{\"uuid\":\"u1\"}],\"has_more\":true,\"next_page\":\"same\"}";
            int status = 200;
            if (!exchange.getRequestURI().getPath().contains("organizations")) {
                status = Integer.parseInt(parts[1]);
                body = "{\"type\":\"error\",\"error\":{\"type\":\"api_error\",\"message\":\"status " + status + "\"}}";
                if (!parts[2].equals("v1")) exchange.getResponseHeaders().add(parts[2], parts[3]);
            }
            // The body is ASCII only, so its character count equals its byte count.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Returns the FeedException that the driver wraps as the SQLException's cause; a cause of
     * another type fails the cast.
     */
    static FeedException select(String url) {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:claudecompliance:APIKey=k;URL=" + url)
                .createStatement().executeQuery("SELECT * FROM CodeArtifactVersions"));
        return (FeedException) e.getCause();
    }

    /**
     * Only the message is returned, so both API errors and settings errors are compared as plain
     * text.
     */
    static String error(String url) {
        return assertThrows(SQLException.class, () -> DriverManager.getConnection(url)
                .createStatement().executeQuery("SELECT * FROM Organizations")).getMessage();
    }

    @Test
    void mapErrorClassifiesByStatus() throws Exception {
        HttpServer server = server();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            FeedException e = select(base + "/429/retry-after/7");
            assertEquals("status 429", e.getMessage());
            // A retry-after of 7 is kept as 7000, in milliseconds.
            assertEquals(7000, e.retryAfter);
            assertTrue(ErrorUtils.isTransient(e));
            e = select(base + "/500");
            assertEquals(ErrorSource.HTTP, ErrorUtils.getErrorInfo(e).getSource());
            assertEquals("500", ErrorUtils.getErrorInfo(e).getProperty("http.status_code"));
            // When x-should-retry is false, a 500 yields no error info at all.
            assertNull(ErrorUtils.getErrorInfo(select(base + "/500/x-should-retry/false")));
            // 529 gets its own code, distinct from the plain HTTP 500 case.
            assertEquals(262149, ErrorUtils.getErrorInfo(select(base + "/529")).getCode());
            e = select(base + "/503");
            assertTrue(ErrorUtils.isTransient(e));
            // A 400 yields no error info, unlike 500 and 529.
            assertNull(ErrorUtils.getErrorInfo(select(base + "/400")));

            // Without a status segment the request reaches the paging body, and the repeated
            // next_page token ends the query with this message.
            assertEquals("The API returned a repeated pagination token while querying Organizations.", error("jdbc:claudecompliance:APIKey=k;URL=" + base));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void errorsOfTheApiAndOfTheSettings() throws Exception {
        HttpServer api = stub.ComplianceApiStub.start(0);
        String url = "jdbc:claudecompliance:URL=http://127.0.0.1:" + api.getAddress().getPort();
        try {
            // The stub's own error text for a wrong key is passed through unchanged.
            assertEquals("invalid x-api-key", error(url + ";APIKey=wrong"));
            // Settings errors come back as fixed messages: a negative PageSize, an override with a
            // scheme other than http or https, and a missing APIKey.
            assertEquals("The PageSize connection property cannot be negative. Specify a value of 0 or greater.", error(url + ";APIKey=test-key;PageSize=-1"));
            assertEquals("The internal URL override must begin with 'http://' or 'https://'.", error("jdbc:claudecompliance:APIKey=k;URL=ftp://127.0.0.1"));
            assertEquals("The APIKey connection property is required.", error(url));
        } finally {
            api.stop(0);
        }
    }
}
