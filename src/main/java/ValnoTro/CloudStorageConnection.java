/*
 * Connection that authenticates by OAuth. The constructor and reset point an OAuth handler at its
 * authorize, token and scope endpoints. onData pushes the handler's access token into the base
 * endpoint unless an endpoint was set explicitly; that explicit value lives in sessionToken, which
 * setEndpoint fills, getEndpoint reads and reset clears. resolveConfig handles the key properties
 * here, rejects a fixed set of names, and routes the rest to the OAuth handler or the base class.
 */
package ValnoTro;

import java.util.Vector;

public class CloudStorageConnection extends BaseConnection<ConnectionConfig, Object, RequestResult> {
    private Vector pendingRequests = new Vector();
    private Vector pendingResponses = new Vector();
    private Vector pendingErrors = new Vector();
    private OAuthHandler oauth;
    private TokenHolder sessionToken = new TokenHolder();
    private Listener listener = null;

    public CloudStorageConnection(Object config, Object options) {
        super(config, options, AUTH_OAUTH);
        oauth = new OAuthHandler(null, options, this);
        oauth.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
        oauth.getSettings().setMode(1);
        // Progress is forwarded only when the config object also implements Listener; otherwise
        // onProgress does nothing.
        if (config instanceof Listener) {
            listener = (Listener) config;
        }
    }

    @Override
    protected RequestResult createResult() {
        return new RequestResult();
    }

    @Override
    protected Vector getRequests() {
        // The pending queues are recreated on demand, so callers never receive null even if a
        // field was cleared.
        if (pendingRequests == null) {
            pendingRequests = new Vector();
        }
        return pendingRequests;
    }

    @Override
    protected Vector getResponses() {
        if (pendingResponses == null) {
            pendingResponses = new Vector();
        }
        return pendingResponses;
    }

    @Override
    protected Vector getErrors() {
        if (pendingErrors == null) {
            pendingErrors = new Vector();
        }
        return pendingErrors;
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Stored here as well as in the base class, because getEndpoint and onData consult this
        // copy.
        sessionToken.set(endpoint);
        super.setEndpoint(endpoint);
    }

    @Override
    public String getEndpoint() {
        return sessionToken.get();
    }

    @Override
    public void reset() {
        super.reset();
        // With no explicit endpoint left, the next onData call falls back to the OAuth access
        // token.
        sessionToken.clear();
        // Restores the same OAuth endpoints and mode as the constructor.
        if (useOAuth) {
            oauth.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
            oauth.getSettings().setMode(1);
        }
    }

    @Override
    protected String resolveConfig(ConfigProperty property) throws ConfigException
    {
        if (property.matches("AccessKey"))
        {
            if (property.isGetter())
            {
                return getAccessKey();
            }
            else
            {
                setAccessKey(property.getValue());
                // Setters return an empty string; only getters carry a value.
                return "";
            }
        }
        else if (property.matches("SecretKey"))
        {
            if (property.isGetter())
            {
                return getSecretKey();
            }
            else
            {
                setSecretKey(property.getValue());
                return "";
            }
        }
        else if ((property.matches("CopyPartRange")) || (property.matches("EnableTransferAcceleration")) || (property.matches("ProductToken")) || (property.matches("ResponseCacheControl")) || (property.matches("ResponseContentDisposition")) || (property.matches("ResponseContentEncoding")) || (property.matches("ResponseContentLanguage")) || (property.matches("ResponseContentType")) || (property.matches("ResponseExpires")) || (property.matches("SessionToken")) || (property.matches("UserToken")) || (property.matches("UseServerSideEncryption")) || (property.matches("UseTransferAcceleration")))
        {
            // These names are refused before the OAuth and base lookups run, so neither of them
            // can handle these names.
            throw new ConfigException(202, "Unknown config property name \"" + property.getName() + "\".");
        }
        else if ((oauth != null) && (oauth.handles(property)))
        {
            return oauth.applyConfig(property);
        }
        else if (property.matches("LogLevel"))
        {
            if (property.isGetter())
            {
                return super.resolveConfig(property);
            }
            // A LogLevel write goes to the OAuth handler first and then to the base class; a read
            // consults only the base class.
            oauth.applyConfig(property);
            return super.resolveConfig(property);
        }
        return super.resolveConfig(property);
    }

    @Override
    protected void onData(String endpoint, int statusCode, byte[] body, int headers, boolean errorHeaders) {
        // An explicit endpoint from setEndpoint wins; the token path runs only while sessionToken
        // is empty.
        if (oauth.isEnabled() && this.sessionToken.length() == 0) {
            if (oauth.isExpired()) {
                oauth.refresh(false);
            }
            // Writes straight to the base class and leaves sessionToken empty, so each later call
            // repeats the expiry check and refresh.
            super.setEndpoint(oauth.getAccessToken());
        }

        super.onData(endpoint, statusCode, body, headers, errorHeaders);
    }

    @Override
    public void onProgress(int bytesReceived, int totalBytes, boolean[] cancelled) {
        if (listener != null) {
            listener.onProgress(bytesReceived, totalBytes, cancelled);
        }
    }
}
