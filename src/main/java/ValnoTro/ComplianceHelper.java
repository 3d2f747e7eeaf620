package ValnoTro;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Shared provider infrastructure helpers for the Claude Compliance data provider.
 */
public final class ComplianceHelper {

    // ------------------------------------------------------------------
    // URL construction
    // ------------------------------------------------------------------

    /**
	 * Resolves the compliance service base URL from the given connection properties.
	 *
	 * <p>
	 * Reads the {@code URL} connection property as an override. Defaults to {@code https://api.anthropic.com} if unset. Appends {@code v1/compliance/} to form
	 * the final base URL.
	 * </p>
	 *
	 * @param props
	 *            connection properties
	 * @return base URL ending with {@code v1/compliance/}
	 * @throws FeedException
	 *             if the URL property is malformed
	 */
    public static String getServiceUrl(ConnectionProperties props) throws FeedException {
        // An unset or empty override falls back to the default host. The scheme test is
        // case-sensitive, so an upper-case scheme is rejected.
        String url = props.getProperty("URL");
        if (ConfigUtil.isEmpty(url)) {
            url = "https://api.anthropic.com";
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw ErrorFactory.createError("The internal URL override must begin with 'http://' or 'https://'.");
        }
        // The slash is added only when missing, so a base with or without a trailing slash ends in
        // exactly one slash before v1/compliance/.
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url + "v1/compliance/";
    }

    // ------------------------------------------------------------------
    // Credentials
    // ------------------------------------------------------------------

    /**
	 * Reads and validates the {@code APIKey} connection property.
	 *
	 * @param props
	 *            connection properties
	 * @return the API key
	 * @throws FeedException
	 *             if the key is absent or blank
	 */
    public static String getApiKey(ConnectionProperties props) throws FeedException {
        String apiKey = props.getProperty("APIKey");
        // Null and empty values are rejected; otherwise the key is returned as stored.
        if (ConfigUtil.isEmpty(apiKey)) {
            throw ErrorFactory.create("The {0} connection property is required.", new Object[] {
                "APIKey"
            });
        }
        return apiKey;
    }

    /**
	 * Resolves the effective HTTP page size from the {@code PageSize} connection property.
	 *
	 * @param props
	 *            connection properties
	 * @return effective page size; 0 or an unset value yields 5000
	 * @throws FeedException
	 *             if the property is negative or not a number
	 */
    public static int getPageSize(ConnectionProperties props) throws FeedException {
        String raw = props.getProperty("PageSize");
        int pageSize;
        try {
            pageSize = ConfigUtil.parseInt(raw, 5000);
        } catch (FeedException e) {
            // Non-numeric input surfaces the same message as a negative value.
            throw ErrorFactory.createError("The PageSize connection property cannot be negative. Specify a value of 0 or greater.");
        }
        // For example, unset or "0" gives 5000, "250" gives 250, and "-1" throws.
        if (pageSize < 0) {
            throw ErrorFactory.createError("The PageSize connection property cannot be negative. Specify a value of 0 or greater.");
        }
        return pageSize == 0 ? 5000 : pageSize;
    }

    // ------------------------------------------------------------------
    // HTTP request construction
    // ------------------------------------------------------------------

    /**
	 * Builds a ready-to-send HTTP request for a compliance API endpoint.
	 *
	 * <p>
	 * Sets the endpoint URL, headers, content type, and error-path hints for HTTP response parsing.
	 * </p>
	 *
	 * @param props
	 *            connection properties
	 * @param endpoint
	 *            the full URL of the compliance endpoint
	 * @return configured request object
	 * @throws FeedException
	 *             if credentials or configuration are invalid
	 */
    public static HttpRequest createRequest(ConnectionProperties props, String endpoint) throws FeedException {
        // getApiKey runs here, so a missing key fails before the URL is set. The key header is
        // added to the masked list right after it is set.
        HttpRequest request = PropertyParser.createHttpRequest(props);
        request.setErrorPaths(getDefaultErrorPaths());
        request.setHeader("x-api-key", getApiKey(props));
        request.getMaskedHeaders().add("x-api-key");
        request.setContentType("application/json");
        request.setUrl(endpoint);
        return request;
    }

    // ------------------------------------------------------------------
    // HTTP response / error mapping
    // ------------------------------------------------------------------

    /**
	 * Executes the HTTP call and maps any error by status code.
	 *
	 * @param response
	 *            the HTTP response to execute
	 * @throws FeedException
	 *             mapped exception on failure
	 */
    public static void executeOrThrow(HttpResponse response) throws FeedException {
        // Only a FeedException is mapped by status; other exceptions pass through unchanged.
        try {
            response.send();
        } catch (FeedException e) {
            throw mapError(response, e);
        }
    }

    /**
     * Maps an HTTP error to a typed FeedException. Handles 500 and 529 as transport faults and applies the retry-after header on 429.
     */
    public static FeedException mapError(HttpResponse response, FeedException error) {
        // Null input returns error unchanged, possibly null. Once error info is attached, the
        // result can be a different object from error, so callers must throw the returned value.
        if (response == null || error == null) {
            return error;
        }

        int statusCode = response.getStatusCode();

        // HTTP 500 is flagged as a transport fault unless x-should-retry is "false",
        // in which case any transient flag is cleared.
        if (statusCode == 500) {
            String xShouldRetry = ConfigUtil.trim(getHeader(response, "x-should-retry"));
            // The header is trimmed and compared case-insensitively. This path returns before any
            // classification, so a non-transient error comes back as it was.
            if (ConfigUtil.equalsIgnoreCase(xShouldRetry, "false")) {
                return ErrorUtils.isTransient(error)
                        ? ErrorUtils.clearTransient(error)
                        : error;
            }
            // An error that already carries error info is left alone, so an earlier classification
            // wins.
            if (ErrorUtils.getErrorInfo(error) == null) {
				error = ErrorUtils.attachErrorInfo(
						new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262149)
								.message(ConfigUtil.getErrorMessage(error)).property("http.status_code", ConfigUtil.valueOf(statusCode)).build(),
						error);
			}
		}

		// 529 is treated as a transport fault the same way when not already classified.
        if (statusCode == 529 && ErrorUtils.getErrorInfo(error) == null) {
            error = ErrorUtils.attachErrorInfo(
                    new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262149)
                            .message(ConfigUtil.getErrorMessage(error)).property("http.status_code", ConfigUtil.valueOf(statusCode)).build(),
                    error);
        }

        // 429 rate limit: reflect the retry-after header onto the exception.
        if (statusCode == 429) {
            // applyRetryAfter acts only on an error that already has error info, so a 429 arriving
            // unclassified gets no retry delay here.
            applyRetryAfter(response, error);
        }

        return error;
    }

    /**
	 * Reads the {@code retry-after} response header and stores it on a classified FeedException in milliseconds. Missing, malformed and non-positive values are ignored.
	 */
    private static void applyRetryAfter(HttpResponse response, FeedException error) {
        if (response == null || error == null) {
            return;
        }
        if (ErrorUtils.getErrorInfo(error) == null) {
            return;
        }
        String raw = getHeader(response, "retry-after");
        if (ConfigUtil.isEmpty(raw)) {
            return;
        }
        try {
            // The default of -1 and any value up to 0 are skipped. For example, "120" stores
            // 120000 ms, and 2147483 stores 2147483000, just under the int maximum of 2147483647.
            int seconds = ConfigUtil.parseInt(raw, -1);
            // upper bound keeps seconds * 1000 within int range
            if (seconds > 0 && seconds <= 2147483) {
                ErrorUtils.setRetryAfter(error, seconds * 1000);
            }
        } catch (FeedException ignored) {
            // Header isn't a valid integer; leave the retry delay unset.
        }
    }

    /**
	 * Returns the value of the given response header as a string, or {@code null} if it is absent.
	 */
    private static String getHeader(HttpResponse response, String name) {
        // A present value is converted to a string; only an absent header yields null.
        Object value = response.getHeaders().get(name);
        return value == null ? null : ConfigUtil.stringOf(value);
    }

    /**
	 * Appends a query string parameter to a URL.
	 *
	 * <p>
	 * The value is URL-encoded.
	 * </p>
	 *
	 * @param url
	 *            the base endpoint URL
	 * @param param
	 *            the query parameter name
	 * @param value
	 *            the query parameter value
	 * @return URL with the query parameter appended, using {@code ?} or {@code &} as appropriate
	 */
    public static String appendQueryParam(String url, String param, String value) {
        // The separator depends on whether url already holds a '?'. Only the value is encoded; the
        // name is appended as given.
        String separator = url.indexOf('?') >= 0 ? "&" : "?";
        return url + separator + param + "=" + ConfigUtil.urlEncode(value);
    }

    /**
	 * Returns the default error-path hints for parsing API error responses.
	 *
	 * <p>
	 * Matches the error envelope:
	 * </p>
	 *
	 * <pre>
	 * {
	 *   "error": {
	 *     "message": "...",
	 *     "type": "..."
	 *   }
	 * }
	 * </pre>
	 *
	 * @return error path hints keyed by {@code errormessagepath} and {@code errorcodepath}
	 */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, String[]> getDefaultErrorPaths() {
        // A new table is built on every call, so callers can change it without affecting others.
        Hashtable<String, String[]> hints = new Hashtable<String, String[]>();
        hints.put("errormessagepath", new String[] {
                "/json/error/message"
        });
        hints.put("errorcodepath", new String[] {
                "/json/error/type"
        });
        return hints;
    }

    // ------------------------------------------------------------------
    // QueryStringBuilder + Filter construction
    // ------------------------------------------------------------------

    /**
	 * Creates the request handler for the given node spec.
	 *
	 * @param provider
	 *            the context provider with source info and query
	 * @param nodeSpec
	 *            the XML node spec containing nodepath for endpoint resolution
	 * @param session
	 *            the active session
	 * @return a {@code QueryStringBuilder} instance
	 * @throws FeedException
	 *             if the endpoint cannot be resolved
	 */
    public static QueryStringBuilder createRequestHandler(ContextProvider provider, XmlNodeSpec nodeSpec, Session session) throws FeedException {
        String nodePath = nodeSpec.getNodePath();

        QueryStringBuilder handler = new QueryStringBuilder(provider.getSourceInfo(), PropertyParser.parseNodes(session, nodePath));
        handler.setNodeSpec(nodeSpec);
        handler.setQuery(provider.getQuery());
        // initialize runs last, after the node spec and query are set.
        handler.initialize();
        return handler;
    }

    /**
	 * Builds a {@link Filter} with optional {@link FilterOptions}.
	 *
	 * <p>
	 * Single-term callers pass {@code null} for the second term.
	 * </p>
	 *
	 * @param session
	 *            the active session
	 * @param term1
	 *            the first filter term
	 * @param term2
	 *            the second filter term, or {@code null} for single-term
	 * @param options
	 *            filter options, or {@code null}
	 * @param conditions
	 *            conditions hashtable, or {@code null}
	 * @return a configured {@link Filter} instance
	 * @throws FeedException
	 *             if filter construction fails
	 */
    public static Filter createFilter(Session session, String term1, String term2, FilterOptions options, Hashtable<String, String> conditions) throws FeedException {
        ArrayList<String> filterTerms = new ArrayList<String>();
        Filter filter = new Filter(session);

        if (conditions != null) {
            filter.setConditions(conditions);
        }

        // term1 is added even when null or empty, and term2 only when non-empty. Conditions and
        // options are applied only when non-null.
        filterTerms.add(term1);
        if (!ConfigUtil.isEmpty(term2)) {
            filterTerms.add(term2);
        }

        filter.setTerms(filterTerms);

        if (options != null) {
            filter.setOptions(options);
        }

        return filter;
    }

    // ------------------------------------------------------------------
    // HTTP response parsing
    // ------------------------------------------------------------------

    /**
	 * Constructs an XPath hashtable from column nodes for response parsing.
	 *
	 * <p>
	 * The {@code other:relativexpath} property on the {@link XmlNodeSpec} is used to replace the common XPath prefix with the root path.
	 * </p>
	 *
	 * @param nodeSpec
	 *            the XML node spec containing the relative xpath property
	 * @param columnNodes
	 *            the column nodes in the table schema
	 * @param rootPath
	 *            the root XPath element path
	 * @return a hashtable mapping XPath expressions to column names
	 * @throws FeedException
	 *             if the XPath hashtable cannot be constructed
	 */
    public static Hashtable<String, String> buildXPathMap(XmlNodeSpec nodeSpec, NodeSet columnNodes, String rootPath) throws FeedException {
        Hashtable<String, String> xpathHash = new Hashtable<String, String>();
        String commonXPath = nodeSpec.getProperty("other:relativexpath");
        ColumnNode[] columns = columnNodes.getColumns();

        for (int i = 0; i < columns.length; i++) {
            ColumnNode column = columns[i];
            String xpath = column.getProperty("other:xPath");

            // Columns without an xPath property are left out of the map.
            if (!ConfigUtil.isEmpty(xpath)) {
                String newXPath = xpath;

                // The common prefix is swapped for rootPath. For example, common "/a/b", xpath
                // "/a/b/c" and root "/r" give "/r/c".
                if (!ConfigUtil.isEmpty(commonXPath) && xpath.startsWith(commonXPath)) {
                    newXPath = rootPath + xpath.substring(commonXPath.length());
                }

                // EventDetails at the common path collects every child element.
                if (ConfigUtil.equalsIgnoreCase(column.getName(), "EventDetails") &&
                        ConfigUtil.equalsIgnoreCase(xpath, commonXPath)) {
                    // This runs after the prefix swap and overrides it for EventDetails.
                    newXPath = rootPath + "/*";
                }

                // Keys are XPaths, so a later column with the same resulting path replaces an
                // earlier one.
                xpathHash.put(newXPath, ConfigUtil.normalize(column.getName()));
            }
        }

        return xpathHash;
    }
}
