/*
 * Checks the CacheType input against the values attribute of the script's CacheType input column;
 * nothing else is done.
 */
package ValnoTro;

/**
 * The operation SYS_CLEARMETADATACACHE calls as coreClearMetadataCache. The engine reads a
 * script and its columns afresh for each statement (FeedSchema.load) and keeps no metadata to
 * drop, so the operation only checks that CacheType is one of the values the script lists.
 */
public class ClearMetadataCacheOperation implements Operation
{
    @Override
    public void execute( FeedContext context ) throws FeedException
    {
        String cacheType = context.getSession().getInput( "CacheType" );
        for( ColumnNode input : context.getSession().getSchema().getColumns( "input" ) )
        {
            String values = input.getProperty( "values" );
            // Only the column named exactly CacheType is checked, and an empty or missing
            // CacheType passes; CacheType X against values A,B throws.
            if( input.getName().equals( "CacheType" ) && !ConfigUtil.isEmpty( cacheType ) && !ConfigUtil.containsItem( ConfigUtil.split( values, "," ), cacheType, true ) )
                throw ErrorFactory.create( "The CacheType {0} is not one of {1}.", new Object[] { cacheType, values } );
        }
    }
}
