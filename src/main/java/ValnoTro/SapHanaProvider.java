/*
 * Provider for SAP HANA that adds a URL check and a validation step. validateRequest looks up the
 * target table's columns; when any exist, it wraps the request in a metadata request on the thread
 * context and runs a one-row query. A failed lookup is swallowed and only skips that query.
 * prepareRequest validates when fallback is allowed, then delegates with fallback off.
 */
package ValnoTro;

public class SapHanaProvider extends AbstractProvider {

    public SapHanaProvider(ProviderConfig config) {
        super(config);
    }

    @Override
    public String getProviderName() {
        return "SAPHana";
    }

    /**
     * True for a non-empty URL that contains SAPHana or the driver class name, ignoring case.
     */
    public static boolean isSapHanaUrl(String url) {
        return !ConfigUtil.isEmpty(url)
                && (ConfigUtil.containsIgnoreCase(url, "SAPHana") || ConfigUtil.containsIgnoreCase(url, "cdata.jdbc.saphana.SAPHANADriver"));
    }

    @Override
    public String getCatalogQuery(boolean filtered) throws Exception {
        return "";
    }

    @Override
    public void validateRequest(ProviderRequest request, boolean cascade) throws Exception {
        boolean exists = false;
        try {
            ColumnNode[] nodes = getColumns(request.getCatalog(), request.getSchema(), request.getTable(), null);
            if (nodes != null && nodes.length > 0) {
                exists = true;
            }
        } catch (Exception ignored) {
        }
        if (exists) {
            MetadataRequest innerRequest = new MetadataRequest(null);
            innerRequest.setTarget(request);
            ThreadContext context = ThreadContext.getInstance();
            context.setRequest(innerRequest);
            QueryRequest query = new QueryRequest(ContextProvider.wrap(context.getSession()), 1);
            runQuery(query, null, 0);
        }
    }

    @Override
    public ProviderRequest prepareRequest(ProviderRequest request, ProviderRequest requested, boolean allowFallback, ThreadContext context) throws Exception {
        if (allowFallback) {
            validateRequest(requested, true);
        }
        return super.prepareRequest(request, requested, false, context);
    }
}
