/*
 * Static helpers the engine uses for names and feeds. They parse attribute names with an optional
 * #index, normalize operation names and split prefixed field names. They also turn a feed source
 * into a writer backed by FileFeedReader and serialize an item's values as a query string. The
 * only shared state is the set of registered URLs.
 */
package ValnoTro;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Name helpers of the engine: attribute name specs and operation names.
 */
public final class FeedUtils
{
    private FeedUtils()
    {
    }

    /**
     * Parses an attribute name. An empty name, or an index that is not a number or is 0, gives
     * null. allowEmpty is the item's flag and does not change the parse.
     */
    public static AttributeSpec parseAttributeSpec( String attrname, boolean allowEmpty )
    {
        if( ConfigUtil.isEmpty( attrname ) )
            return null;
        AttributeSpec spec = new AttributeSpec();
        spec.fullName = attrname;
        spec.name = attrname;
        // Only the first '#' splits. "link#2" gives name link and index 2, "link#" gives index -1,
        // and "a#1#2" fails to parse "1#2" and gives null.
        int hash = attrname.indexOf( '#' );
        if( hash >= 0 )
        {
            spec.name = attrname.substring( 0, hash );
            spec.indexed = true;
            String index = attrname.substring( hash + 1 );
            if( index.length() == 0 )
            {
                spec.index = -1;
            }
            else
            {
                try
                {
                    spec.index = Integer.parseInt( index );
                }
                catch( NumberFormatException e )
                {
                    return null;
                }
                // A negative index such as "link#-3" parses and is kept; only 0 is refused.
                if( spec.index == 0 )
                    return null;
            }
        }
        // A name that starts with '#', such as "#2", leaves an empty name and gives null.
        if( spec.name.length() == 0 )
            return null;
        // Any '*' in the name, not only a trailing one, marks it a pattern.
        spec.pattern = spec.name.indexOf( '*' ) >= 0;
        return spec;
    }

    /**
     * The registry form of an operation name (trimmed, lower case), or null for an empty name.
     */
    public static String resolveName( String op )
    {
        if( op == null || op.trim().length() == 0 )
            return null;
        // Example: " GetItems " becomes "getitems", so lookups do not depend on case or
        // surrounding spaces.
        return op.trim().toLowerCase();
    }

    /**
     * The URLs of the feeds that were read through a feed cache.
     */
    private static final Set REGISTERED_URLS = Collections.synchronizedSet( new HashSet() );

    /**
     * The field an item name stands for: "rss:title" is the field "title" of type "rss"; a name
     * without a prefix is a field with no type. An empty name is no field (null).
     */
    public static ItemField findField( String name )
    {
        if( ConfigUtil.isEmpty( name ) )
            return null;
        // Only the first colon splits, so "a:b:c" is field "b:c" of type "a".
        int colon = name.indexOf( ':' );
        if( colon < 0 )
            return new ItemField( name, null );
        return new ItemField( name.substring( colon + 1 ), name.substring( 0, colon ) );
    }

    /**
     * The source of a feed: the feed file (a path or a file: URL) that FileFeedReader reads.
     * cachePath, the URL the feed is cached under, does not change where it is read from.
     */
    public static FeedWriter resolveSource( String feedSource, String cachePath ) throws FeedException
    {
        if( ConfigUtil.isEmpty( feedSource ) )
            throw new FeedException( "rsb:cache", "A feed source should be specified to use feed caching." );
        FileFeedReader reader = new FileFeedReader( feedSource );
        // The method reference makes readFeed the writer's implementation, so every call of the
        // returned writer reads through this one reader.
        return reader::readFeed;
    }

    /**
     * The source of a feed for a context: feed files are read the same way in any context.
     */
    public static FeedWriter resolveSourceInContext( FeedContext context, String feedSource, String cachePath ) throws FeedException
    {
        return resolveSource( feedSource, cachePath );
    }

    /**
     * Records the URL of a feed read through a feed cache.
     */
    public static void registerUrl( String url )
    {
        // The set is synchronized, so calls from several threads may add at once; a URL added
        // twice is kept once.
        REGISTERED_URLS.add( url );
    }

    /**
     * The item's values as a URL query: name=value pairs, URL-encoded and joined by '&', a name
     * once for each of its values. No item, or an item without values, gives "".
     */
    public static String buildQueryString( DataItem item )
    {
        StringBuilder query = new StringBuilder();
        if( item == null )
            return "";
        Vector names = item.matchNames( null, false );
        // Sorting fixes the order of the names: b=2 and a with values 1 and 3 give "a=1&a=3&b=2".
        Collections.sort( names );
        for( int i = 0; i < names.size(); i++ )
        {
            String name = (String) names.get( i );
            Vector values = item.findValues( name, false );
            for( int j = 0; values != null && j < values.size(); j++ )
            {
                // The '&' goes before every pair but the first, so there is no leading or trailing
                // separator.
                if( query.length() > 0 )
                    query.append( '&' );
                query.append( ConfigUtil.urlEncode( name ) ).append( '=' ).append( ConfigUtil.urlEncode( (String) values.get( j ) ) );
            }
        }
        return query.toString();
    }
}
