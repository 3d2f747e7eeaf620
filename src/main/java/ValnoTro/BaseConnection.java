/*
 * Keeps the credentials, endpoint and log level of a storage connection, and sorts each received
 * reply into the subclass's response list or error list. The subclass supplies the request,
 * response and error lists and the result factory. reset empties those lists and the endpoint, and
 * resolveConfig serves the LogLevel property.
 */
package ValnoTro;

import java.util.Vector;

/**
 * Base of the storage connections: the access and secret keys, the endpoint, the log level, and
 * the data handled, which goes to the subclass's response or error list. C and O name the config
 * and options types; R is the result that createResult makes for each piece of data.
 */
public abstract class BaseConnection<C, O, R extends RequestResult> implements Listener {
    /**
     * The auth scheme that uses OAuth.
     */
    protected static final int AUTH_OAUTH = 2;

    protected boolean useOAuth;
    /**
     * Never null, because setEndpoint turns null into "".
     */
    private String endpoint = "";
    private String accessKey = "";
    private String secretKey = "";
    /**
     * Starts at 1 and changes only through the LogLevel property.
     */
    private int logLevel = 1;

    /**
     * config and options belong to the subclass; authScheme AUTH_OAUTH turns useOAuth on.
     */
    protected BaseConnection(Object config, Object options, int authScheme) {
        useOAuth = authScheme == AUTH_OAUTH;
    }

    protected abstract R createResult();

    protected abstract Vector getRequests();

    protected abstract Vector getResponses();

    protected abstract Vector getErrors();

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint == null ? "" : endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Clears the endpoint and the pending requests, responses and errors. The keys stay.
     */
    public void reset() {
        endpoint = "";
        getRequests().clear();
        getResponses().clear();
        getErrors().clear();
    }

    /**
     * LogLevel is read and set here; any other name is unknown (202).
     */
    protected String resolveConfig(ConfigProperty property) throws ConfigException
    {
        if (property.matches("LogLevel"))
        {
            // A read returns the current level as text; a write returns "".
            if (property.isGetter())
            {
                return String.valueOf(logLevel);
            }
            try
            {
                // The current level is passed as parseInt's second argument. A FeedException from
                // parsing is rethrown as a ConfigException.
                logLevel = ConfigUtil.parseInt(property.getValue(), logLevel);
            }
            catch (FeedException e)
            {
                throw new ConfigException(e);
            }
            return "";
        }
        throw new ConfigException(202, "Unknown config property name \"" + property.getName() + "\".");
    }

    /**
     * Handles data received from endpoint: a result made by createResult goes to the error list
     * when errorHeaders is set or the status is 400 or above, else to the response list.
     */
    protected void onData(String endpoint, int statusCode, byte[] body, int headers, boolean errorHeaders) {
        R result = createResult();
        result.endpoint = endpoint;
        result.statusCode = statusCode;
        result.body = body;
        result.headers = headers;
        // A status of 200 with errorHeaders set still counts as an error, and a 404 counts as one
        // even without errorHeaders.
        if (errorHeaders || statusCode >= 400) {
            getErrors().add(result);
        } else {
            getResponses().add(result);
        }
    }
}
