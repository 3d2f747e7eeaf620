/*
 * Sends a script's provider operation, by name, to the RowSource that implements it, then runs
 * that source with the reader's connection properties, its provider and the context. A Select goes
 * through a sliced, paginated feed, except for CodeArtifactVersions, which has its own fetcher.
 * Other names are matched on a normalized prefix. The order of the tests matters: getchatmessage
 * is checked before the general get prefix, which would otherwise claim it. testconnection makes
 * one request and returns without any row source.
 */
package ValnoTro;

/**
 * The operation the scripts call as claudecomplianceadoProviderOperationCaller: it runs the
 * provider operation that the script's operationName input names, for the table in the query's
 * context.
 */
public class ProviderOperationCaller implements Operation
{
    @Override
    public void execute( FeedContext context ) throws FeedException
    {
        // The name comes from the session inputs; a name that no branch matches ends in the final
        // unsupported-operation error.
        String operation = context.getSession().getInput( "operationName" );
        RowSource source;
        // CodeArtifactVersions' rows sit one level below each artifact (/json/data/%/versions).
        if( ConfigUtil.equalsIgnoreCase( operation, "Select" ) && ConfigUtil.equalsIgnoreCase( context.getReader().getProvider().getTable().getName(), "CodeArtifactVersions" ) )
            source = new CodeArtifactVersionsFetcher();
        else if( ConfigUtil.equalsIgnoreCase( operation, "Select" ) )
            source = new SlicedFeed( new PaginatedFeed() );
        else if( ConfigUtil.normalize( operation ).startsWith( "getchatmessage" ) )
            source = new ChatMessageFileFetcher();
        else if( ConfigUtil.equalsIgnoreCase( operation, "CreateActivitySchema" ) )
            source = new CreateActivitySchemaHandler();
        else if( ConfigUtil.normalize( operation ).startsWith( "download" ) )
            source = new FileDownloadOperation();
        // The deletes and the metadata reads of one item.
        else if( ConfigUtil.normalize( operation ).startsWith( "delete" ) || ConfigUtil.normalize( operation ).startsWith( "get" ) )
            source = new ResourceOperation();
        else if( ConfigUtil.equalsIgnoreCase( operation, "testconnection" ) )
        {
            // One light request: a key or URL the API refuses fails with the API's message.
            ConnectionProperties props = context.getReader().getProperties();
            // Asks for at most one organization, so the check stays small; only whether the
            // request succeeds matters.
            ComplianceHelper.executeOrThrow( new HttpResponse( ComplianceHelper.createRequest( props, ComplianceHelper.getServiceUrl( props ) + "organizations?limit=1" ) ) );
            // Returning here skips the row source, so testconnection emits no rows.
            return;
        }
        else
            throw new FeedException( "rsb:operation", "The operation '" + operation + "' is not supported by this version of the driver." );
        // Every branch that reaches this line has set source. The reader's provider is passed as
        // the ContextProvider and the FeedContext as the SessionFactory.
        source.execute( context.getReader().getProperties(), context.getReader().getProvider(), context );
    }
}
