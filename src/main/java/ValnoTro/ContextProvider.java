/*
 * Bundles a table spec, a parsed query and its LIMIT/OFFSET with a SourceInfo that the query
 * builder fills as it decides which conditions and ordering the source can handle. getPaging reads
 * that recorded state, so its answer depends on being asked after the builder has run.
 * leaveWhereToRows writes into the same SourceInfo, which rules paging out for any query with a
 * WHERE.
 */
package ValnoTro;

/**
 * The context of the query an operation serves: the table's spec, the query, its LIMIT/OFFSET, and
 * what the query builder records about the source.
 */
public class ContextProvider
{
    private final XmlNodeSpec table;
    /**
     * Built per context, so each query records its own source info.
     */
    private final SourceInfo sourceInfo = new SourceInfo();
    private final SelectQuery query;
    private final Paging paging;

    public ContextProvider( XmlNodeSpec table, SelectQuery query, Paging paging )
    {
        this.table = table;
        this.query = query;
        this.paging = paging;
    }

    public XmlNodeSpec getTable()
    {
        return table;
    }

    public SourceInfo getSourceInfo()
    {
        return sourceInfo;
    }

    /**
     * The query, which the query builder reads.
     */
    public SelectQuery getQuery()
    {
        return query;
    }

    /**
     * The query's LIMIT/OFFSET, or null when conditions or the ORDER BY are left to the rows or the
     * query is DISTINCT, as a row cap at the source would then drop rows that count.
     */
    public Paging getPaging()
    {
        // All three must hold. If the source cannot apply one WHERE condition, a LIMIT 10 sent to
        // it could return ten rows that the remaining filter then shrinks, so null is returned.
        return sourceInfo.getUnsupportedFilters().isEmpty() && sourceInfo.isOrdered() && !query.isDistinct() ? paging : null;
    }

    /**
     * The context of a query that reads a provider request's table.
     */
    public static ContextProvider wrap( ProviderRequest request )
    {
        // The query has only the request's table, and paging is null, so getPaging always gives
        // null for such a context.
        SelectQuery query = new SelectQuery( null );
        query.setFirstTable( new TableReference( request.getCatalog(), request.getSchema(), request.getTable(), null ) );
        return new ContextProvider( null, query, null );
    }

    /**
     * Leaves the query's whole WHERE to be evaluated on the rows, for an operation that takes no
     * filters from it.
     */
    public void leaveWhereToRows()
    {
        // One UnsupportedFilter for the whole WHERE is enough to make getPaging return null. A
        // query without a WHERE adds nothing.
        if( query != null && query.getWhere() != null )
            sourceInfo.getUnsupportedFilters().add( new UnsupportedFilter( null, ClauseType.Where ) );
    }
}
