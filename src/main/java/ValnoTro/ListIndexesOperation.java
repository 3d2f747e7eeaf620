/*
 * Emits index rows for the named table, or for every view from ListTablesOperation.listViews when
 * no name is given. Each table's .rsd schema is loaded, and one row is emitted per result column
 * whose isPathParameter flag is set. A table with no such column produces no rows.
 */
package ValnoTro;

import java.util.ArrayList;

/**
 * The operation sys_indexes calls as coreListIndexes: one row per key column (key="true") of the
 * table the TableName input names, or of every view without it. A table's key columns make its
 * primary key, so each is unique and primary.
 */
public class ListIndexesOperation implements Operation
{
    @Override
    public void execute( FeedContext context ) throws FeedException
    {
        context.getReader().getProvider().leaveWhereToRows();
        Session session = context.getSession();
        ConnectionProperties props = context.getReader().getProperties();
        ArrayList<String> tables = new ArrayList<String>();
        // An empty TableName input means all views; a given name is used as it stands, without
        // checking it against the view list.
        if( ConfigUtil.isEmpty( session.getInput( "TableName" ) ) )
            tables.addAll( ListTablesOperation.listViews( props ).keySet() );
        else
            tables.add( session.getInput( "TableName" ) );
        for( String table : tables )
        {
            FeedSchema schema = FeedSchema.load( props, table, ".rsd" );
            for( ColumnNode column : schema.getResultColumns() )
            {
                if( !column.isPathParameter() )
                    continue;
                session.setOutput( "TableName", table );
                session.setOutput( "ColumnName", column.getName() );
                session.setOutput( "IsUnique", "true" );
                session.setOutput( "IsPrimary", "true" );
                // A column without an xs:type is reported as string.
                session.setOutput( "Type", ConfigUtil.valueOrDefault( column.getProperty( "xs:type" ), "string" ) );
                session.emit();
            }
        }
    }
}
