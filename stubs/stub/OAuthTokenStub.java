// Stands in for the OAuth 2.0 token service (the token endpoint) that CloudStorageConnection's
// OAuthHandler refreshes its access token at. Serves POST /token on 127.0.0.1.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A refresh_token grant with the known client id, secret and refresh token gets a new access
 * token ("access-1", "access-2", ...) valid for expiresIn seconds; anything else gets 400
 * invalid_grant, as the real service answers.
 */
public class OAuthTokenStub implements AutoCloseable {
    private final HttpServer server;
    private final AtomicInteger issued = new AtomicInteger();

    public OAuthTokenStub(String clientId, String clientSecret, String refreshToken, int expiresIn) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            // Client credentials are read only from the form body, and every failure, including a
            // wrong client id or secret or a non-POST request, gets 400 invalid_grant, whereas an
            // RFC 6749 token endpoint also accepts HTTP Basic client authentication and answers
            // bad client credentials with invalid_client.
            boolean ok = "POST".equals(exchange.getRequestMethod())
                    && "refresh_token".equals(form.get("grant_type"))
                    && refreshToken.equals(form.get("refresh_token"))
                    && clientId.equals(form.get("client_id"))
                    && clientSecret.equals(form.get("client_secret"));
            String body = ok
                    ? "{\"access_token\":\"access-" + issued.incrementAndGet() + "\",\"token_type\":\"Bearer\",\"expires_in\":" + expiresIn + "}"
                    : "{\"error\":\"invalid_grant\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(ok ? 200 : 400, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String tokenUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
    }

    /** Access tokens handed out so far. */
    public int issued() {
        return issued.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
