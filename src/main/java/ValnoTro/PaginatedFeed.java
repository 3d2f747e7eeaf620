/*
 * Fetches rows from an HTTP JSON endpoint page by page and emits them to the session. It acts both
 * as the query runner (execute) and as the per-row callback (process) that the response filter
 * calls. execute builds the URL, resolves an organization UUID placeholder when needed and maps
 * the row and paging XPaths. It then loops: it sends a page, process captures last_id, first_id,
 * next_page and has_more, and those values decide whether another page is requested. Paging uses
 * either a cursor (after_id or before_id) or a page token; a repeated token raises an error to
 * stop an endless loop.
 */
package ValnoTro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class PaginatedFeed implements FilterOptions, RowSource {
  private Session session;
  private QueryStringBuilder queryBuilder;
  private NodeSet nodeSet;
  private String lastId;
  private String firstId;
  private String nextPage;
  private boolean hasMore;
  /**
   * -1 means no cap; otherwise emitting stops once recordCount reaches this value.
   */
  private int maxRecords = -1;
  private int recordCount = 0;
  private String orgUuid = null;
  /**
   * Key index taken from an indexed row in process and handed to the filters of later pages.
   */
  private HashMap keyIndex = null;
  private boolean hasRowFields = false;
  /**
   * Names of columns whose XPath lies outside the row path, so their values arrive apart from the
   * rows and must be merged in.
   */
  private ArrayList<String> rowFields;
  private ArrayList<ItemAccessor> bufferedRows;
  private Hashtable<String, String> bufferedValues;

  @Override
  public void execute(ConnectionProperties connProps, ContextProvider context, SessionFactory factory) throws FeedException {
    session = factory.getSession();
    String endpoint = context.getTable().getName();
    XmlNodeSpec spec = context.getTable();
    queryBuilder = ComplianceHelper.createRequestHandler(context, spec, session);
    String pattern = spec.getProperty("other:pagination");
    boolean hasParams = queryBuilder.hasTemplatedPathParams();
    boolean isCursor = ConfigUtil.equalsIgnoreCase(pattern, "cursor");
    boolean isToken = ConfigUtil.equalsIgnoreCase(pattern, "token");
    // Paging runs only when the path has no templated parameters and other:pagination is cursor or
    // token, ignoring case.
    boolean hasPagination = !hasParams && (isCursor || isToken);
    int limit = (context.getPaging() != null) ? context.getPaging().getLimit() : -1;
    int offset = (context.getPaging() != null) ? Math.max(context.getPaging().getOffset(), 0) : 0;
    int maxLimit = limit;
    // The row cap is limit plus offset, computed in long and clamped to Integer.MAX_VALUE; for
    // example, limit 50 with offset 100 gives 150.
    if (limit > 0 && offset > 0) {
      long total = (long) limit + offset;
      maxLimit = (total > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) total;
    }
    int otherMaxLimit = ConfigUtil.parseInt(spec.getProperty("other:maxlimit"), -1);
    int pageSize = ComplianceHelper.getPageSize(connProps);
    boolean hasMaxLimit = (otherMaxLimit > 0);
    boolean cappedLimit = hasMaxLimit && queryBuilder.isSingleOrderable();
    int pageLimit;
    // Example: a page size of 100 with other:maxlimit 50 asks for 50 rows per page; with a cap of
    // 20 and a single orderable query it drops to 20.
    if (hasMaxLimit) {
      pageLimit = Math.min(pageSize, otherMaxLimit);
    } else {
      pageLimit = pageSize;
    }
    if (cappedLimit && maxLimit > 0) {
      pageLimit = Math.min(pageLimit, maxLimit);
    }
    // The limit parameter is sent only when a max limit exists, the path has no templated
    // parameters, and either paging or a positive limit applies.
    boolean touchLimit = hasMaxLimit && !hasParams && ((hasPagination || limit > 0));
    // The cap applies only with a max limit, a single orderable query and a positive limit.
    maxRecords = cappedLimit && maxLimit > 0 ? maxLimit : -1;
    String fullUrl = ComplianceHelper.getServiceUrl(connProps) + queryBuilder.getPathSuffix();
    boolean hasUri = hasParams || queryBuilder.hasUriPathParam() || fullUrl.contains("AUTO_RESOLVE_ORG_UUID");
    // The placeholder is replaced with the OrganizationUUID property or, when that is empty, with
    // the first uuid from an organizations request; finding no uuid raises an error.
    if (fullUrl.contains("AUTO_RESOLVE_ORG_UUID")) {
      orgUuid = connProps.getProperty("OrganizationUUID");
      if (ConfigUtil.isEmpty(orgUuid)) {
        String orgUrl = ComplianceHelper.getServiceUrl(connProps) + "organizations?limit=1";
        HttpRequest request = ComplianceHelper.createRequest(connProps, orgUrl);
        UuidCapture capture = new UuidCapture();
        Hashtable map = new Hashtable();
        map.put("/json/data/uuid", "uuid");
        Filter filter = ComplianceHelper.createFilter(session, "/json/data", null, capture, map);
        HttpResponse executor = new HttpResponse(request, filter);
        executor.setExecutor(executor);
        executor.send();
        if (capture.getUuid() == null) {
          throw ErrorFactory.create("The {0} connection property is required.", new Object[] { "OrganizationUUID" });
        }
        orgUuid = capture.getUuid();
      }
      fullUrl = ConfigUtil.replace(fullUrl, "AUTO_RESOLVE_ORG_UUID", ConfigUtil.urlEncode(orgUuid));
    }
    // Templated-path queries prefer the single-item XPath and fall back to the list XPath when it
    // is empty.
    String xpath = hasParams ? spec.getProperty("other:singlerelativexpath") : spec.getProperty("other:relativexpath");
    if (ConfigUtil.isEmpty(xpath)) {
      xpath = spec.getProperty("other:relativexpath");
    }
    this.nodeSet = PropertyParser.parseNodes(session, endpoint);
    Hashtable xpathMap = ComplianceHelper.buildXPathMap(spec, nodeSet, xpath);
    // These top-level mappings let process read the paging fields from each response.
    xpathMap.put("/json/next_page", "next_page");
    xpathMap.put("/json/has_more", "has_more");
    xpathMap.put("/json/last_id", "last_id");
    xpathMap.put("/json/first_id", "first_id");
    rowFields = new ArrayList<String>();
    String rowPrefix = xpath + "/";
    ColumnNode[] nodes = nodeSet.getColumns();
    int i = 0;
    while (i < nodes.length) {
      ColumnNode node = nodes[i];
      String nodeXPath = node.getProperty("other:xPath");
      if (ConfigUtil.isEmpty(nodeXPath)) {
        i++;
        continue;
      }
      if (ConfigUtil.equalsIgnoreCase(node.getProperty("other:paramtype"), "URI_PATH")) {
        i++;
        continue;
      }
      // An EventDetails column mapped to the row XPath itself counts as part of the row.
      boolean isRoot = ConfigUtil.equalsIgnoreCase(node.getName(), "EventDetails")
          && ConfigUtil.equalsIgnoreCase(nodeXPath, xpath);
      // Example: the row XPath /json/data gives the prefix /json/data/; a column at /json/meta/x
      // becomes a row field, and one at /json/data/x does not.
      if (!nodeXPath.startsWith(rowPrefix) && !isRoot) {
        rowFields.add(node.getName());
      }
      i++;
    }
    hasRowFields = rowFields.size() > 0;
    String token = null;
    nextPage = null;
    String afterId = queryBuilder.getFilterValue("AfterId");
    String beforeId = queryBuilder.getFilterValue("BeforeId");
    // before_id is used only with cursor paging when AfterId is empty and BeforeId is set; pages
    // then move backward using firstId.
    boolean usedBeforeId = isCursor && ConfigUtil.isEmpty(afterId) && !ConfigUtil.isEmpty(beforeId);
    Hashtable seenTokens = new Hashtable();
    String seedToken = usedBeforeId ? beforeId : afterId;
    // The starting cursor is marked as seen, so a page that points back to it is caught.
    if (isCursor && !ConfigUtil.isEmpty(seedToken)) {
      seenTokens.put(seedToken, seedToken);
    }
    while (true) {
      String url = fullUrl;
      if (touchLimit) {
        url = ComplianceHelper.appendQueryParam(url, "limit", ConfigUtil.valueOf(pageLimit));
      }
      if (hasPagination) {
        if (isCursor && !ConfigUtil.isEmpty(token)) {
          String cursorParamName = usedBeforeId ? "before_id" : "after_id";
          // replaceQueryParam removes any existing cursor parameter, so the URL holds only the new
          // one.
          url = replaceQueryParam(url, cursorParamName, token);
        } else if (isToken && !ConfigUtil.isEmpty(nextPage)) {
          url = ComplianceHelper.appendQueryParam(url, "page", nextPage);
        }
      }
      // Paging state is reset before each page, so values from the previous response cannot carry
      // over.
      lastId = null;
      firstId = null;
      hasMore = false;
      nextPage = null;
      if (hasRowFields) {
        bufferedRows = new ArrayList<ItemAccessor>();
        bufferedValues = new Hashtable<String, String>();
      }
      HttpRequest request = ComplianceHelper.createRequest(connProps, url);
      if (hasUri) {
        // A 404 status is allowed when the URL has path parameters or the organization
        // placeholder.
        request.allowStatus(new int[] { 404 });
      }
      Filter filter = ComplianceHelper.createFilter(session, xpath, null, this, xpathMap);
      if (keyIndex != null) {
        filter.setKeyIndex(keyIndex);
      }
      HttpResponse executor = new HttpResponse(request, filter);
      executor.setExecutor(executor);
      executor.send();
      if (hasRowFields) {
        // Buffered rows are emitted only after the whole page has been read, once every row field
        // value is known.
        flushRows();
      }
      if (!hasPagination) {
        return;
      }
      // The cap is checked after the page's rows are emitted, so no further page is requested once
      // it is reached.
      if (maxRecords > 0 && recordCount >= maxRecords) {
        return;
      }
      if (!isCursor) {
        // Token paging goes on only when has_more is true and a next_page token arrived; a token
        // seen before throws.
        if (!hasMore || ConfigUtil.isEmpty(nextPage)) {
          return;
        }
        if (seenTokens.containsKey(nextPage)) {
          throwRepeatedToken(endpoint);
        }
        seenTokens.put(nextPage, nextPage);
        continue;
      }
      if (!hasMore) {
        return;
      }
      String cursor = usedBeforeId ? firstId : lastId;
      // A cursor page that reports more pages but gives no id, or repeats an earlier id, throws
      // instead of looping.
      if (ConfigUtil.isEmpty(cursor)) {
        throwRepeatedToken(endpoint);
      }
      if (seenTokens.containsKey(cursor)) {
        throwRepeatedToken(endpoint);
      }
      seenTokens.put(cursor, cursor);
      token = cursor;
    }
  }

  private static void throwRepeatedToken(String reference) throws FeedException {
    throw ErrorFactory.create(327685, ErrorSource.DATA_SOURCE,
        "The API returned a repeated pagination token while querying {0}.", new Object[] { reference });
  }

  /**
   * Rebuilds the query without any pair whose name matches key (ignoring case) and appends
   * key=value, URL-encoded, at the end; for example, a?x=1&after_id=5 with value 9 gives
   * a?x=1&after_id=9.
   */
  private static String replaceQueryParam(String url, String key, String value) {
    int questionIndex = url.indexOf('?');
    if (questionIndex < 0) {
      return ComplianceHelper.appendQueryParam(url, key, value);
    }
    String root = url.substring(0, questionIndex);
    String query = url.substring(questionIndex + 1);
    String[] pairs = ConfigUtil.split(query, "&");
    StringBuilder builder = new StringBuilder(root);
    // first records whether the "?" separator has been written yet.
    boolean first = true;
    int index = 0;
    while (index < pairs.length) {
      String pair = pairs[index];
      int equals = pair.indexOf('=');
      String name = equals < 0 ? pair : pair.substring(0, equals);
      if (!ConfigUtil.equalsIgnoreCase(name, key)) {
        builder.append(first ? '?' : '&').append(pair);
        first = false;
      }
      index++;
    }
    builder.append(first ? '?' : '&').append(key).append('=').append(ConfigUtil.urlEncode(value));
    return builder.toString();
  }

  @Override
  public void process(Session session) throws FeedException {
    ItemAccessor accessor = session.getAccessor();
    // The mapped row's key index is kept and passed to filters on later pages.
    if (accessor.isIndexed()) {
      keyIndex = accessor.getAttributes();
    }
    // URI_PATH columns are filled from filter values, or from the resolved UUID for
    // OrganizationUuid, but only where the row has no value.
    if (nodeSet != null && queryBuilder != null) {
      ColumnNode[] nodes = nodeSet.getColumns();
      int i = 0;
      while (i < nodes.length) {
        ColumnNode node = nodes[i];
        if (ConfigUtil.equalsIgnoreCase(node.getProperty("other:paramtype"), "URI_PATH")) {
          String value = queryBuilder.getFilterValue(node.getName());
          if (ConfigUtil.isEmpty(value) && ConfigUtil.equalsIgnoreCase(node.getName(), "OrganizationUuid")) {
            value = orgUuid;
          }
          if (value != null && ConfigUtil.isEmpty(accessor.getValue(node.getName()))) {
            accessor.setField(node.getName(), value);
          }
        }
        i++;
      }
    }
    // Empty values leave earlier ones in place, so the last non-empty value on a page wins.
    String lastIdValue = accessor.getValue("last_id");
    if (!ConfigUtil.isEmpty(lastIdValue)) {
      lastId = lastIdValue;
    }
    String firstIdValue = accessor.getValue("first_id");
    if (!ConfigUtil.isEmpty(firstIdValue)) {
      firstId = firstIdValue;
    }
    String nextPageValue = accessor.getValue("next_page");
    if (!ConfigUtil.isEmpty(nextPageValue)) {
      nextPage = nextPageValue;
    }
    String hasMoreValue = accessor.getValue("has_more");
    if (!ConfigUtil.isEmpty(hasMoreValue)) {
      hasMore = ConfigUtil.parseBoolean(hasMoreValue, false);
    }
    // With row fields, each row is copied into a new accessor and buffered, and the live accessor
    // gets fresh containers so the next row does not overwrite the buffered one; flushRows emits
    // these rows later.
    if (hasRowFields) {
      int i = 0;
      while (i < rowFields.size()) {
        String value = accessor.getValue(rowFields.get(i));
        if (!ConfigUtil.isEmpty(value)) {
          bufferedValues.put(rowFields.get(i), value);
        }
        i++;
      }
      ItemAccessor clone = session.newAccessor();
      clone.setItemFlag(true);
      clone.setAttributes(accessor.getAttributes());
      clone.setFieldValues(accessor.getFieldValues());
      bufferedRows.add(clone);
      accessor.setAttributes(new HashMap());
      accessor.setFieldValues(new Vector());
      return;
    }
    // Rows past the cap are skipped rather than emitted.
    if (maxRecords > 0 && recordCount >= maxRecords) {
      return;
    }
    session.emit();
    recordCount++;
  }

  /**
   * Emits one page's buffered rows, filling each empty row field with the value collected on that
   * page, and stops at the cap; rows left over are dropped by the clear.
   */
  private void flushRows() throws FeedException {
    int i = 0;
    while (i < bufferedRows.size()) {
      if (maxRecords > 0 && recordCount >= maxRecords) {
        break;
      }
      ItemAccessor row = bufferedRows.get(i);
      int j = 0;
      while (j < rowFields.size()) {
        String name = rowFields.get(j);
        if (ConfigUtil.isEmpty(row.getValue(name)) && !ConfigUtil.isEmpty(bufferedValues.get(name))) {
          row.setField(name, bufferedValues.get(name));
        }
        j++;
      }
      ItemAccessor accessor = session.getAccessor();
      accessor.setItemFlag(true);
      accessor.setAttributes(row.getAttributes());
      accessor.setFieldValues(row.getFieldValues());
      session.emit();
      recordCount++;
      i++;
    }
    bufferedRows.clear();
  }

  /**
   * Keeps only the first uuid it sees; later rows do not overwrite it.
   */
  static class UuidCapture implements FilterOptions {
    private String uuid;

    private UuidCapture() {
    }

    @Override
    public void process(Session session) throws FeedException {
      if (uuid == null) {
        uuid = session.getAccessor().getValue("uuid");
      }
    }

    public String getUuid() {
      return uuid;
    }
  }
}
