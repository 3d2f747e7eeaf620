/*
 * Emits one VIEW row per name from listViews. listViews merges the built-in view rows with the
 * .rsd scripts found in the Location folder. ListIndexesOperation shares listViews, so both
 * operations list the same names.
 */
package ValnoTro;

import java.util.Map;
import java.util.TreeMap;

/**
 * The operation sys_tables calls as coreListTables: one row per view, with its description.
 */
public class ListTablesOperation implements Operation
{
    @Override
    public void execute( FeedContext context ) throws FeedException
    {
        context.getReader().getProvider().leaveWhereToRows();
        Session session = context.getSession();
        for( Map.Entry<String, String> view : listViews( context.getReader().getProperties() ).entrySet() )
        {
            session.setOutput( "TableName", view.getKey() );
            session.setOutput( "TableType", "VIEW" );
            session.setOutput( "Description", view.getValue() );
            session.emit();
        }
    }

    /**
     * The views by name, in name order, with their descriptions: the driver's own, from the rows
     * ClaudeComplianceSchemas keeps, and the .rsd scripts in the Location folder, which take the
     * place of a view of the same name.
     */
    static TreeMap<String, String> listViews( ConnectionProperties props ) throws FeedException
    {
        // The map ignores case, so "Chats" and "chats" are one key and a later put replaces the
        // earlier description. Scripts are put after the built-in rows, so a script wins.
        TreeMap<String, String> views = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );
        for( String[] row : ClaudeComplianceSchemas.getDefault().getRows() )
        {
            // Only rows whose first element is VIEW are taken; rows of any other kind are ignored.
            if( row[0].equals( "VIEW" ) )
                views.put( value( row, "title" ), value( row, "description" ) );
        }
        for( String name : FeedSchema.getLocationNames( props, ".rsd" ) )
            views.put( name, FeedSchema.load( props, name, ".rsd" ).getSpec().getProperty( "description" ) );
        return views;
    }

    /**
     * The value of a key in a row of key/value pairs after its kind ("VIEW", "title", "Chats", ...).
     */
    private static String value( String[] row, String key )
    {
        // Pairs start at index 1. For {"VIEW", "title", "Chats", "description", "d"}, the key
        // title gives Chats. A trailing element without a partner is never read as a key.
        for( int i = 1; i + 1 < row.length; i += 2 )
        {
            if( row[i].equals( key ) )
                return row[i + 1];
        }
        return null;
    }
}
