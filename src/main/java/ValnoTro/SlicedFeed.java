/*
 * Wraps another RowSource and decides whether to run it once as queried or once per slice of
 * values. Slice values come from the WHERE's top-level = or IN comparison on the slice column,
 * which findComparison finds and getValues turns into text. If there is no such comparison,
 * readValues builds a SELECT on the slice table, parses it and reads it through EngineItemFeed.
 * Before each run, execute sets the slice on the shared SourceInfo and clears it afterwards, so
 * the wrapped source must read the slice from the context during its own execute.
 */
package ValnoTro;

import java.util.Vector;

/**
 * Runs the Select of a view that draws the values of its slice column (other:sliceColumn) from
 * another view (other:sliceTable). When the WHERE gives no value for the column, the values are
 * read from the other view's column other:sliceForeignKey through the same engine, and the view
 * runs once for each value (other:sliceType single) or for each batch of other:sliceBatchSize
 * values (multiple). A given IN list is run the same way when the view's request cannot take it
 * whole. With other:autoSourceSlice false no values are read: the view runs as queried.
 */
public class SlicedFeed implements RowSource
{
    /**
     * The wrapped source; every run, sliced or not, goes through it with the same props, context
     * and factory.
     */
    private final RowSource source;

    public SlicedFeed( RowSource source )
    {
        this.source = source;
    }

    @Override
    public void execute( ConnectionProperties props, ContextProvider context, SessionFactory factory ) throws FeedException
    {
        XmlNodeSpec table = context.getTable();
        String column = table.getProperty( "other:sliceColumn" );
        // Anything other than multiple, including a missing property, counts as single, which
        // fixes the batch size at 1.
        boolean multiple = ConfigUtil.equalsIgnoreCase( table.getProperty( "other:sliceType" ), "multiple" );
        // A batch size of 0 or less later means one batch holding every value.
        int batchSize = multiple ? ConfigUtil.parseInt( table.getProperty( "other:sliceBatchSize" ), 0 ) : 1;
        // With no slice column configured, the WHERE is not searched at all.
        ColumnScalar given = ConfigUtil.isEmpty( column ) ? null : findComparison( context.getQuery().getWhere(), column );
        Vector<String> values = given == null ? null : getValues( given );
        boolean asQueried;
        // The tests run in order: no column means a pass-through run; a usable comparison decides
        // by its operator; otherwise other:autoSourceSlice decides, with true as its fallback. For
        // example, IN ('a','b','c') with type single is not run as queried and becomes three runs
        // of one value each; with multiple and batch size 2 it becomes two runs.
        if( ConfigUtil.isEmpty( column ) )
            asQueried = true;
        // An equality, or an IN list no longer than the batch, goes to the request as it is.
        else if( given != null )
            asQueried = given.getOperator() != Operator.IN || multiple && (batchSize <= 0 || values.size() <= batchSize);
        else
            asQueried = !ConfigUtil.parseBoolean( table.getProperty( "other:autoSourceSlice" ), true );
        if( asQueried )
        {
            // The method returns straight after this run, so the slice is never set on the context
            // for a pass-through.
            source.execute( props, context, factory );
            return;
        }
        // Values are null only when the WHERE held no usable comparison; an IN list too long for
        // one request keeps its own values instead of reading the slice table.
        if( values == null )
            values = readValues( props, context, factory.getSession().getSchema() );
        // max with 1 keeps the step positive; with no values the loop body never runs, so the
        // wrapped source is not executed. For example, 7 values with size 3 give slices [0,3),
        // [3,6) and [6,7).
        int size = batchSize > 0 ? batchSize : Math.max( values.size(), 1 );
        try
        {
            for( int i = 0; i < values.size(); i += size )
            {
                // The subList view is copied into its own Vector, so the slice held by the context
                // does not depend on the values list.
                context.getSourceInfo().setSlice( new Vector<String>( values.subList( i, Math.min( i + size, values.size() ) ) ) );
                source.execute( props, context, factory );
            }
        }
        finally
        {
            // The slice is cleared even when a run throws, so later use of the same context sees
            // no stale slice.
            context.getSourceInfo().setSlice( null );
        }
    }

    /**
     * The values of the slice table's foreign key. The values the WHERE gives the view's other
     * path columns (the organisation) go to the slice table's path columns of the same name.
     */
    private static Vector<String> readValues( ConnectionProperties props, ContextProvider context, FeedSchema view ) throws FeedException
    {
        XmlNodeSpec table = context.getTable();
        // Loads the slice table's schema by its configured name with the .rsd suffix.
        FeedSchema schema = FeedSchema.load( props, table.getProperty( "other:sliceTable" ), ".rsd" );
        // Starts from every column of the slice table; conditions are appended below with ?
        // markers that are bound afterwards by position.
        String sql = "SELECT * FROM \"" + schema.getSpec().getName() + "\"";
        Vector<String> params = new Vector<String>();
        // Iterates the view's columns, not the slice table's; a condition is copied only when the
        // column is a path column in both, is not the slice column, and has an = comparison in the
        // WHERE.
        for( ColumnNode column : view.getColumns().getColumns() )
        {
            ColumnScalar given = findComparison( context.getQuery().getWhere(), column.getName() );
            if( !isPathColumn( column ) || ConfigUtil.equalsIgnoreCase( column.getName(), table.getProperty( "other:sliceColumn" ) )
                    || given == null || given.getOperator() != Operator.EQUAL || !isPathColumn( schema, column.getName() ) )
                continue;
            // The first copied condition opens the WHERE and each later one adds AND, so two
            // columns A and B give WHERE "A" = ? AND "B" = ?.
            sql += (params.isEmpty() ? " WHERE \"" : " AND \"") + column.getName() + "\" = ?";
            // An equality yields a one-element list, so index 0 is its value; params stays in the
            // same order as the ? markers.
            params.add( getValues( given ).get( 0 ) );
        }
        // The text always begins with SELECT, so parse returns a SelectQuery whose parameter i
        // matches params entry i.
        SelectQuery query = (SelectQuery) new SqlParser().parse( sql );
        for( int i = 0; i < params.size(); i++ )
            query.getParameters().get( i ).setValue( params.get( i ) );
        // Runs the query through the same feed engine as other views, on a context built from the
        // slice table's spec and this query.
        EngineItemFeed feed = new EngineItemFeed( schema, new FeedReader( props, new ContextProvider( schema.getSpec(), query, null ) ), null );
        Vector<String> values = new Vector<String>();
        try
        {
            for( ItemAccessor item : feed )
            {
                // Each row's other:sliceForeignKey column is read; empty values are skipped and
                // duplicates are kept, so a repeated key runs the view again.
                String value = item.getValue( table.getProperty( "other:sliceForeignKey" ) );
                if( !ConfigUtil.isEmpty( value ) )
                    values.add( value );
            }
        }
        finally
        {
            // The feed is closed in finally, so its reader is released even when reading a row
            // fails.
            feed.close();
        }
        return values;
    }

    /**
     * Case-insensitive search for a column of that name in the given schema that is marked as a
     * URI_PATH parameter.
     */
    private static boolean isPathColumn( FeedSchema schema, String name )
    {
        for( ColumnNode column : schema.getColumns().getColumns() )
        {
            if( isPathColumn( column ) && ConfigUtil.equalsIgnoreCase( column.getName(), name ) )
                return true;
        }
        return false;
    }

    /**
     * A column counts as a path column when its other:paramtype is URI_PATH, ignoring case.
     */
    private static boolean isPathColumn( ColumnNode column )
    {
        return ConfigUtil.equalsIgnoreCase( column.getProperty( "other:paramtype" ), "URI_PATH" );
    }

    /**
     * The = or IN comparison of plain values on the column that the WHERE's top level (its ANDs)
     * holds, or null.
     */
    private static ColumnScalar findComparison( Condition node, String column )
    {
        // Only BinaryCondition nodes with And are searched, so a comparison under OR or NOT never
        // drives slicing. The left side is searched first, so with two matches the leftmost wins.
        // A null WHERE fails both instanceof tests and gives null.
        if( node instanceof BinaryCondition && ((BinaryCondition) node).getOperator() == LogicalOperator.And )
        {
            ColumnScalar found = findComparison( ((BinaryCondition) node).getLeft(), column );
            return found != null ? found : findComparison( ((BinaryCondition) node).getRight(), column );
        }
        if( !(node instanceof ColumnScalar) || !ConfigUtil.equalsIgnoreCase( ((ColumnScalar) node).getColumnName(), column ) )
            return null;
        ColumnScalar comparison = (ColumnScalar) node;
        // An equality qualifies only when its right side is a plain value, such as Id = 5 or Id =
        // ?, not Id = Other.
        if( comparison.getOperator() == Operator.EQUAL && comparison.getRight() instanceof ScalarVariant )
            return comparison;
        if( comparison.getOperator() != Operator.IN )
            return null;
        // Every IN element must be a plain value; a single column or function in the list
        // disqualifies the whole comparison.
        for( Condition item : comparison.getValues() )
        {
            if( !(item instanceof ScalarVariant) )
                return null;
        }
        return comparison;
    }

    /**
     * Turns a comparison accepted by findComparison into text values; its casts rely on the checks
     * findComparison made.
     */
    private static Vector<String> getValues( ColumnScalar comparison )
    {
        Vector<String> values = new Vector<String>();
        if( comparison.getOperator() != Operator.IN )
            values.add( ((ScalarVariant) comparison.getRight()).getBinding().getValue( null ) );
        else
            for( Condition item : comparison.getValues() )
                values.add( ((ScalarVariant) item).getBinding().getValue( null ) );
        return values;
    }
}
