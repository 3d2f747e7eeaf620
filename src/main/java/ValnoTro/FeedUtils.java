package ValnoTro;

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
                if( spec.index == 0 )
                    return null;
            }
        }
        if( spec.name.length() == 0 )
            return null;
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
        return op.trim().toLowerCase();
    }
}
