package ValnoTro;

import cdata.jdbc.claudecompliance.ClaudeComplianceConnection;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.sql.DriverManager;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Errors of the API: the envelope's message, and how ComplianceHelper.mapError classifies 429,
 * 500 and 529; a page token the API repeats.
 */
class ComplianceErrorsTest {

    /**
     * Answers /<status> with that status and an error envelope; /<status>/<header>/<value> adds a header.
     * organizations always answers a page that names the same next page.
     */
    static HttpServer server() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String body = "{\"data\":[{\"uuid\":\"u1\"}],\"has_more\":true,\"next_page\":\"same\"}";
            int status = 200;
            if (!exchange.getRequestURI().getPath().contains("organizations")) {
                status = Integer.parseInt(parts[1]);
                body = "{\"type\":\"error\",\"error\":{\"type\":\"api_error\",\"message\":\"status " + status + "\"}}";
                if (parts.length > 3) exchange.getResponseHeaders().add(parts[2], parts[3]);
            }
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    static FeedException send(ConnectionProperties props, String url) {
        return assertThrows(FeedException.class, () -> ComplianceHelper.executeOrThrow(new HttpResponse(ComplianceHelper.createRequest(props, url))));
    }

    @Test
    void mapErrorClassifiesByStatus() throws Exception {
        HttpServer server = server();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ConnectionProperties props = ((ClaudeComplianceConnection) DriverManager.getConnection("jdbc:claudecompliance:APIKey=k;URL=" + base)).getConfig();
            FeedException e = send(props, base + "/429/retry-after/7");
            assertEquals("status 429", e.getMessage());
            assertEquals(7000, e.retryAfter);
            assertTrue(ErrorUtils.isTransient(e));
            e = send(props, base + "/500");
            assertEquals(ErrorSource.HTTP, ErrorUtils.getErrorInfo(e).getSource());
            assertEquals("500", ErrorUtils.getErrorInfo(e).getProperty("http.status_code"));
            assertNull(ErrorUtils.getErrorInfo(send(props, base + "/500/x-should-retry/false")));
            assertEquals(262149, ErrorUtils.getErrorInfo(send(props, base + "/529")).getCode());
            e = send(props, base + "/503");
            assertTrue(ErrorUtils.isTransient(e));
            assertNull(ErrorUtils.getErrorInfo(send(props, base + "/400")));

            SQLException s = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:claudecompliance:APIKey=k;URL=" + base)
                    .createStatement().executeQuery("SELECT * FROM Organizations"));
            assertEquals("The API returned a repeated pagination token while querying Organizations.", s.getMessage());
        } finally {
            server.stop(0);
        }
    }
}
