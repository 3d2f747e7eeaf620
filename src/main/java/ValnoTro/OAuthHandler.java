/*
 * Holds one connection's OAuth settings as plain strings, answers config reads and writes for
 * them, and refreshes the access token with a form POST to the token URL. handles tells whether
 * applyConfig takes a property. isEnabled and isExpired read the same fields. refresh updates the
 * access token and its expiry, and also the refresh token when the server returns one.
 */
package ValnoTro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * OAuth for a connection: the authorization and token endpoints, the client and its tokens (all
 * config settings named OAuth...), and refreshing an access token at the token endpoint.
 */
public class OAuthHandler {
    /**
     * These are the names handles accepts; LogLevel is not among them, although applyConfig takes
     * a LogLevel write.
     */
    private static final String[] NAMES = {"OAuthAuthorizationURL", "OAuthTokenURL", "OAuthScope",
            "OAuthClientId", "OAuthClientSecret", "OAuthAccessToken", "OAuthRefreshToken"};

    /**
     * How the client's id and secret go to the token endpoint: mode 0 as HTTP Basic
     * authorization, mode 1 in the form body.
     */
    public static class Settings {
        /**
         * Mode 0 is the default; a value other than 0 or 1 sends neither the Basic header nor the
         * form fields.
         */
        private int mode = 0;

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    private final Settings settings = new Settings();
    private String authorizationUrl = "";
    private String tokenUrl = "";
    private String scope = "";
    private String clientId = "";
    private String clientSecret = "";
    private String accessToken = "";
    private String refreshToken = "";
    /**
     * The expiry in epoch milliseconds; 0 means unknown, and isExpired treats that as never
     * expiring.
     */
    private long expiresAt = 0;

    /**
     * parent, options and owner are the caller's; the handler keeps none of them.
     */
    public OAuthHandler(Object parent, Object options, Object owner) {
    }

    public Settings getSettings() {
        return settings;
    }

    public void setEndpoints(String authorizationUrl, String tokenUrl, String scope) {
        this.authorizationUrl = authorizationUrl;
        this.tokenUrl = tokenUrl;
        this.scope = scope;
    }

    public boolean handles(ConfigProperty property) {
        for (String name : NAMES) {
            if (property.matches(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads or sets one of the OAuth settings, or takes a LogLevel set. A setter returns "".
     */
    public String applyConfig(ConfigProperty property) throws ConfigException {
        // A read returns its field at once; every write falls through and returns "".
        String value = property.getValue();
        boolean get = property.isGetter();
        if (property.matches("OAuthAuthorizationURL")) {
            if (get) return authorizationUrl;
            authorizationUrl = value;
        } else if (property.matches("OAuthTokenURL")) {
            if (get) return tokenUrl;
            tokenUrl = value;
        } else if (property.matches("OAuthScope")) {
            if (get) return scope;
            scope = value;
        } else if (property.matches("OAuthClientId")) {
            if (get) return clientId;
            clientId = value;
        } else if (property.matches("OAuthClientSecret")) {
            if (get) return clientSecret;
            clientSecret = value;
        } else if (property.matches("OAuthAccessToken")) {
            if (get) return accessToken;
            // A token set by hand has no known expiry.
            accessToken = value;
            expiresAt = 0;
        } else if (property.matches("OAuthRefreshToken")) {
            if (get) return refreshToken;
            refreshToken = value;
        } else if (property.matches("LogLevel") && !get) {
            // The handler writes no log: the connection keeps the level.
        } else {
            // Any other name ends here with code 202, and so does a LogLevel read.
            throw new ConfigException(202, "Unknown config property name \"" + property.getName() + "\".");
        }
        return "";
    }

    /**
     * OAuth is in use once there is an access token or a refresh token.
     */
    public boolean isEnabled() {
        // Either token counts, so a refresh token alone turns OAuth on before any access token
        // exists.
        return accessToken.length() > 0 || refreshToken.length() > 0;
    }

    /**
     * True with no access token, or once its expiry has passed.
     */
    public boolean isExpired() {
        // A token with expiresAt 0 never expires here; after a refresh that gave expires_in 3600,
        // the token expires an hour later.
        return accessToken.length() == 0 || (expiresAt > 0 && System.currentTimeMillis() >= expiresAt);
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets a new access token from the token endpoint with the refresh token. Interactive sign-in
     * (a browser) is not available here.
     */
    public void refresh(boolean interactive) throws ConfigException {
        if (interactive) {
            throw new UnsupportedOperationException("Interactive OAuth sign-in is not available.");
        }
        if (refreshToken.length() == 0) {
            throw new ConfigException(0, "No OAuthRefreshToken is set: the OAuth access token cannot be refreshed.");
        }
        // The form holds grant_type and the URL-encoded refresh token, for example
        // grant_type=refresh_token&refresh_token=abc; scope is added only when it is set.
        String form = "grant_type=refresh_token&refresh_token=" + ConfigUtil.urlEncode(refreshToken);
        if (scope.length() > 0) {
            form += "&scope=" + ConfigUtil.urlEncode(scope);
        }
        // In mode 1 the client id and secret go in the body instead of a header.
        if (settings.mode == 1) {
            form += "&client_id=" + ConfigUtil.urlEncode(clientId) + "&client_secret=" + ConfigUtil.urlEncode(clientSecret);
        }
        try {
            HttpURLConnection http = (HttpURLConnection) URI.create(tokenUrl).toURL().openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (settings.mode == 0) {
                // Basic authorization is base64 of id:secret; id app and secret s give the base64
                // of app:s.
                http.setRequestProperty("Authorization", "Basic " + ConfigUtil.base64Encode(clientId + ":" + clientSecret));
            }
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            // For a status of 400 or more the body comes from the error stream, so the server's
            // message goes into the exception text.
            String body = readAll(status >= 400 ? http.getErrorStream() : http.getInputStream());
            if (status >= 400) {
                throw new ConfigException(status, "The OAuth token request failed: " + body);
            }
            JsonNode token = new ObjectMapper().readTree(body);
            // path gives a missing node instead of null, so an absent access_token reads as empty
            // and is refused below.
            String newToken = token.path("access_token").asText("");
            if (newToken.length() == 0) {
                throw new ConfigException(status, "The OAuth token response holds no access_token: " + body);
            }
            // Nothing is stored until the response has a token, so a failed refresh leaves the
            // previous tokens and expiry unchanged.
            accessToken = newToken;
            int expiresIn = token.path("expires_in").asInt(0);
            // expires_in 3600 gives now plus 3,600,000 ms; a missing or zero value leaves the
            // expiry unknown, as 0.
            expiresAt = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0;
            // The refresh token is replaced only when the server sends one; otherwise the old one
            // is kept for the next refresh.
            if (token.hasNonNull("refresh_token")) {
                refreshToken = token.get("refresh_token").asText();
            }
        } catch (IOException e) {
            // Network failures and JSON parse failures are both IOExceptions, and both are wrapped
            // in ConfigException.
            throw new ConfigException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // A connection may have no error stream; that reads as an empty body.
        if (in == null) {
            return "";
        }
        // The stream is closed after reading, and its bytes are decoded as UTF-8 whatever charset
        // the response declares.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
