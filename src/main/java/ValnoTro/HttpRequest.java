/*
 * Holds the settings HttpResponse reads when it sends. Everything is set before sending and read
 * only by the response. The method stays GET unless setMethod changes it, and headers keep the
 * order they were first set in.
 */
package ValnoTro;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP request to send with HttpResponse: method, URL, headers, the paths of the error message
 * in an error body, and the error statuses to take as an answer.
 */
public class HttpRequest {
    private String method = "GET";
    private String url;
    private int timeout;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<String> maskedHeaders = new ArrayList<String>();
    /**
     * Keyed by hint. HttpResponse looks up errormessagepath and tries its paths in order.
     */
    private Hashtable<String, String[]> errorPaths = new Hashtable<String, String[]>();
    /**
     * Empty by default, so every status of 300 or more is an error until allowStatus is called.
     */
    private int[] allowedStatus = new int[0];
    private OutputStream outputStream;

    /**
     * @param timeout seconds to wait for an answer; 0 waits without limit
     */
    public HttpRequest(int timeout) {
        this.timeout = timeout;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return timeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeader(String name, String value) {
        // Setting a name again replaces its value and keeps the name's original position.
        headers.put(name, value);
    }

    public void setContentType(String contentType) {
        // Replaces any Content-Type set earlier through setHeader with exactly that name.
        headers.put("Content-Type", contentType);
    }

    /**
     * Headers whose values are not to be shown, such as a key.
     */
    public List<String> getMaskedHeaders() {
        // The live list is returned, and callers add names to it.
        return maskedHeaders;
    }

    public Hashtable<String, String[]> getErrorPaths() {
        return errorPaths;
    }

    public void setErrorPaths(Hashtable<String, String[]> errorPaths) {
        this.errorPaths = errorPaths;
    }

    /**
     * Error statuses answered as a response with no content instead of an error.
     */
    public void allowStatus(int[] statusCodes) {
        // The array is kept as given, not copied.
        this.allowedStatus = statusCodes;
    }

    public boolean isAllowed(int statusCode) {
        // A linear scan: after allowStatus(new int[]{404}), isAllowed(404) is true and
        // isAllowed(500) is false.
        for (int i = 0; i < allowedStatus.length; i++) {
            if (allowedStatus[i] == statusCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where the body of a successful response is written, besides the response's own output.
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
