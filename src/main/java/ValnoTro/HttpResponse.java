/*
 * send calls exchange, which builds a JDK request from the method, URL, timeout and headers, and
 * records the status and headers. A status of 300 or more either returns quietly or goes through
 * toError, which gets its message from readErrorPath. A successful body goes first to the
 * ContentHandler, then to the request's stream, and last to the filter as text.
 */
package ValnoTro;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest through the JDK client and takes its response: the body goes to the
 * output, or with a Filter, its JSON rows go through the filter. An error status raises a
 * FeedException with the API's error message (read at the request's error paths). The statuses
 * that are transient for any HTTP service (408, 429, 502, 503, 504) are classified at once (source
 * HTTP, http.status_code); what else a status means is the provider's to say
 * (ComplianceHelper.mapError).
 */
public class HttpResponse {
    /**
     * One client is shared by all responses. Because it follows redirects, a 3xx status reaches
     * send only when the client did not follow it.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    private final HttpRequest request;
    private final Filter filter;
    private ContentHandler output;
    private int statusCode;
    private final Hashtable<String, String> headers = new Hashtable<String, String>();

    public HttpResponse(HttpRequest request) {
        this(request, null);
    }

    public HttpResponse(HttpRequest request, Filter filter) {
        this.request = request;
        this.filter = filter;
    }

    public void setOutput(ContentHandler output) {
        this.output = output;
    }

    /**
     * The response that does the exchange: a response does its own, so the callers name the
     * response itself.
     */
    public void setExecutor(HttpResponse executor) {
        // Any other executor is refused, since exchange always runs on this response.
        if (executor != this) {
            throw new UnsupportedOperationException("A response does its own exchange.");
        }
    }

    public void send() throws FeedException {
        byte[] body = exchange();
        // An allowed status returns before anything is written, so the output, the stream and the
        // filter all get nothing.
        if (statusCode >= 300) {
            if (request.isAllowed(statusCode)) {
                return;
            }
            throw toError(body);
        }
        if (output != null) {
            output.write(body, 0, body.length);
        }
        if (request.getOutputStream() != null) {
            try {
                request.getOutputStream().write(body);
            } catch (IOException e) {
                throw ErrorUtils.wrap(e);
            }
        }
        // The filter runs last, after the raw body has been written, and a FeedException it throws
        // comes out of send.
        if (filter != null) {
            filter.process(ConfigUtil.bytesToString(body));
        }
    }

    private byte[] exchange() throws FeedException {
        java.net.http.HttpResponse<byte[]> response;
        try {
            java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.getUrl()))
                    .method(request.getMethod(), java.net.http.HttpRequest.BodyPublishers.noBody());
            // Only a positive timeout is applied; 0 leaves the request without a timeout of its
            // own.
            if (request.getTimeout() > 0) {
                builder.timeout(Duration.ofSeconds(request.getTimeout()));
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            response = CLIENT.send(builder.build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the failure is reported, so code higher up
            // still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new FeedException("rsb:http", "The request to " + request.getUrl() + " was interrupted.");
        } catch (Exception e) {
            // Any other failure, such as a connection error or a bad URL, keeps the original
            // exception as its cause.
            FeedException error = new FeedException("rsb:http", "The request to " + request.getUrl() + " failed: " + ConfigUtil.getErrorMessage(e));
            error.initCause(e);
            throw error;
        }
        statusCode = response.statusCode();
        for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
            if (!header.getValue().isEmpty()) {
                // Names are lower-cased, and only the first value of each header is kept.
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        return response.body();
    }

    private FeedException toError(byte[] body) {
        String message = readErrorPath(body, "errormessagepath");
        if (ConfigUtil.isEmpty(message)) {
            message = "HTTP error " + statusCode + " from " + request.getUrl() + ".";
        }
        FeedException error = new FeedException("rsb:http", message);
        // For example, a 503 whose body yields no message becomes "HTTP error 503 from" plus the
        // URL. It is marked transient, and its error info carries code 262149 with 503 as
        // http.status_code.
        if (statusCode == 408 || statusCode == 429 || statusCode == 502 || statusCode == 503 || statusCode == 504) {
            error.transientFault = true;
            ErrorUtils.attachErrorInfo(new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262149).message(message)
                    .property("http.status_code", ConfigUtil.valueOf(statusCode)).build(), error);
        }
        return error;
    }

    private String readErrorPath(byte[] body, String hint) {
        String[] paths = request.getErrorPaths().get(hint);
        // No configured paths for the hint, or an empty body, means no message.
        if (paths == null || body.length == 0) {
            return null;
        }
        try {
            JsonDocument doc = new JsonDocument();
            doc.setLenient(true);
            doc.load(ConfigUtil.bytesToString(body));
            for (int i = 0; i < paths.length; i++) {
                // Paths are tried in order, and the first one that selects a node supplies the
                // message, decoded the same way Filter decodes text.
                if (doc.select(paths[i])) {
                    return ConfigUtil.decodeText(doc.getValue(), true);
                }
            }
        } catch (FeedException e) {
            // Not JSON: the status alone tells the error.
        }
        return null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Response headers by lower-case name (first value).
     */
    public Hashtable<String, String> getHeaders() {
        return headers;
    }

    /**
     * Ends the exchange. The body is read whole when the response is sent, so nothing stays open.
     */
    public void close() {
    }
}
