/*
 * Reads package versions for every artifact from a paged JSON web API and emits one row per
 * version into the session. execute builds the request URL, then loops over pages, passing each
 * response body to fetchPage, which writes ArtifactId, VersionId, CreatedAt and Name outputs and
 * returns the token for the next page. A one-element counter array is shared by both methods, so
 * the row count carries across pages and either method can stop once the row cap is reached.
 * Paging ends on the cap, on an empty token, or with an error if a token repeats.
 */
package ValnoTro;

import java.util.Hashtable;

public class CodeArtifactVersionsFetcher implements RowSource
{


  public void execute(ConnectionProperties connectionProperties, ContextProvider dataFetchContext, SessionFactory sessionFactory) throws FeedException
  {
    Session session = sessionFactory.getSession();
    XmlNodeSpec tableMap = PropertyParser.parseSpec(connectionProperties, dataFetchContext.getTable().getName(), true);
    QueryStringBuilder requestHandler = ComplianceHelper.createRequestHandler(dataFetchContext, tableMap, session);
    // A missing paging object gives -1 for the limit, which means no row cap; the offset is
    // clamped so it is never negative.
    int remaining = dataFetchContext.getPaging() == null ? -1 : dataFetchContext.getPaging().getLimit();
    int offset = dataFetchContext.getPaging() == null ? 0 : Math.max(dataFetchContext.getPaging().getOffset(), 0);
    int maxRows = -1;
    // The cap counts the offset rows too, so limit 50 with offset 20 gives maxRows 70. The sum is
    // done in long and capped at Integer.MAX_VALUE so that a large limit cannot overflow.
    if (remaining > 0)
    {
      long cap = (long)remaining + offset;
      if (cap > Integer.MAX_VALUE)
        maxRows = Integer.MAX_VALUE;
      else
        maxRows = (int)cap;
    }
    
    int maxlimit = ConfigUtil.parseInt(tableMap.getProperty("other:maxlimit"), 100);
    // A maxlimit of zero or less is replaced by 100, so the page size is never driven to zero or
    // below.
    if (maxlimit <= 0)
      maxlimit = 100;
    int pageSize = Math.min(ComplianceHelper.getPageSize(connectionProperties), maxlimit);
    // This is an array so fetchPage can add to the count and execute can see the new total after
    // each page.
    int[] rowsFetched = new int[]{0};
    String pageToken = null;
    String baseUrl = ComplianceHelper.getServiceUrl(connectionProperties) + requestHandler.getPathSuffix();
    // Every token seen so far is kept here, so a server that hands back an earlier token ends the
    // loop with an error instead of looping forever.
    Hashtable usedTokens = new Hashtable();
    while(true)
    {
      String pagedUrl = ComplianceHelper.appendQueryParam(baseUrl, "limit", ConfigUtil.valueOf(pageSize));
      if (!ConfigUtil.isEmpty(pageToken))
        pagedUrl = ComplianceHelper.appendQueryParam(pagedUrl, "page", pageToken);
      HttpRequest httpRequest = ComplianceHelper.createRequest(connectionProperties, pagedUrl);
      HttpResponse httpResponse = new HttpResponse(httpRequest);
      ContentHandler buffer = new ContentHandler();
      httpResponse.setOutput(buffer);
      ComplianceHelper.executeOrThrow(httpResponse);
      byte[] responseBody = buffer.getBytes();
      String response = ConfigUtil.bytesToString(responseBody);
      String nextPageToken = fetchPage(session, response, rowsFetched, maxRows);
      // The cap is checked before the token checks, so a full result stops paging even when the
      // API reports more data.
      if (maxRows > 0 && rowsFetched[0] >= maxRows)
        return;
      if (ConfigUtil.isEmpty(nextPageToken))
        return;
      if (usedTokens.containsKey(nextPageToken))
        throw ErrorFactory.create(327685, ErrorSource.DATA_SOURCE, "The API returned a repeated pagination token while querying {0}.", new Object[]{"CodeArtifactVersions"});
      usedTokens.put(nextPageToken, nextPageToken);
      pageToken = nextPageToken;
    }
  }
  /**
   * JSON arrays are walked with 1-based indexes. The method returns null when the cap is hit
   * partway through a page, "" when has_more is not "true" in any case, and otherwise the
   * next_page value. Any exception thrown in here, including one from session.emit, is rethrown as
   * a parse error.
   */
  private static String fetchPage(Session session, String response, int[] rowsFetched, int maxRows) throws FeedException
  {
    try
    {
      JsonDocument reader = new JsonDocument();
      reader.setLenient(true);
      reader.load(response);
      if (reader.select("/json/data"))
      {
        int artifactsLen = reader.getChildCount();
        for (int i = 1; i <= artifactsLen; ++i)
        {
          // Example: the second artifact is read from "/json/data/[2]", and its third version from
          // "/json/data/[2]/versions/[3]".
          String artifactPath = "/json/data/" + "[" + i + "]";
          String artifactId = readJsonValue(reader, artifactPath + "/id");
          String versionsPath = artifactPath + "/versions";
          if (reader.select(versionsPath))
          {
            int versionsLen = reader.getChildCount();
            for (int j = 1; j <= versionsLen; j++)
            {
            	if (maxRows > 0 && rowsFetched[0] >= maxRows)
		       	return null;            	
              String versionPath = versionsPath + "/[" + j + "]";
              session.setOutput("ArtifactId", artifactId);
              session.setOutput("VersionId", readJsonValue(reader, versionPath + "/id"));
              session.setOutput("CreatedAt", readJsonValue(reader, versionPath + "/created_at"));
              session.setOutput("Name", readJsonValue(reader, versionPath + "/name"));
              session.emit();
              ++rowsFetched[0];
            }
          }
        }
      }
      if (!ConfigUtil.equalsIgnoreCase("true", readJsonValue(reader, "/json/has_more")))
        return "";
      return readJsonValue(reader, "/json/next_page");
    }
    catch (Exception e)
    {
      throw ErrorFactory.create(327685, ErrorSource.DATA_SOURCE, "Could not parse the Code Artifacts response: {0}", new Object[]{ConfigUtil.getErrorMessage(e)});
    }
  }
  /**
   * A missing path yields "" rather than null, so callers can use ConfigUtil.isEmpty and string
   * comparison without null checks.
   */
  private static String readJsonValue(JsonDocument reader, String path)
  {
    if (!reader.select(path))
      return "";
    return ConfigUtil.decodeText(reader.getValue(), true);
  }
}
