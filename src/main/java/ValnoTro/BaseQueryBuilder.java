/*
 * Turns a parsed SELECT into a request path for a table script, and tells the source which
 * conditions are left for the rows. setNodeSpec and setQuery must come before initialize.
 * initialize walks the WHERE tree, adds the slice filter, then calls the subclass's buildQuery.
 * Taken comparisons land in filters (by column) and in options (by API parameter), and buildUrl
 * reads both to choose and fill a template path. takenParams keeps two ANDed comparisons from
 * feeding one API parameter. The leftover conditions and the ordering flag go to the source last.
 */
package ValnoTro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the request path of a table's query. initialize walks the WHERE tree: a comparison the
 * column's other:filterable and other:supportedoperators allow is taken (addWhereFilter,
 * addFilterParam), anything else is recorded as unsupported, for the rows to be filtered by it.
 * Then buildQuery makes the path; the subclass says how.
 */
public abstract class BaseQueryBuilder
{
    protected final SourceInfo                              source;
    protected final NodeSet                                 columns;
    protected XmlNodeSpec                                   table;
    protected SelectQuery                                   query;
    /**
     * Taken filters keyed by the normalized column name, so a later filter on the same column
     * replaces an earlier one; placeholderValue searches them to fill path placeholders.
     */
    protected final Hashtable<String, ResolvedFilter>       filters            = new Hashtable<String, ResolvedFilter>();
    /** The query parameters of the taken filters that fill no path placeholder. */
    protected final Hashtable<String, String>               options            = new Hashtable<String, String>();
    /**
     * Conditions left for row filtering; initialize hands the whole list to the source after
     * buildQuery.
     */
    protected final ArrayList<UnsupportedFilter>            unsupportedFilters = new ArrayList<UnsupportedFilter>();
    /** The API parameters (with a range's operator) that a taken comparison gave a value. */
    private final HashSet<String>                           takenParams        = new HashSet<String>();
    /**
     * Filled by the subclass in buildQuery; empty until initialize has run.
     */
    protected String                                        requestUri         = "";

    /**
     * Only source and columns are fixed here; table must be set before initialize when the source
     * has a slice, since the slice column is read from it.
     */
    protected BaseQueryBuilder( SourceInfo source, NodeSet columns )
    {
        this.source = source;
        this.columns = columns;
    }

    public void setNodeSpec( XmlNodeSpec table )
    {
        this.table = table;
    }

    public void setQuery( SelectQuery query )
    {
        this.query = query;
    }

    /**
     * Walks the WHERE tree, builds the path and tells the source which conditions are left and
     * whether its rows come in the ORDER BY.
     */
    public void initialize() throws FeedException
    {
        // Starts true, so a query with no ORDER BY counts as ordered; one ordering the server
        // cannot take makes it false, and the && then skips isOrderSupported for the rest.
        boolean ordered = true;
        if( query != null )
        {
            walk( query.getWhere() );
            for( Ordering ordering : query.getOrderings() )
                ordered = ordered && isOrderSupported( ordering );
        }
        // A run of a sliced view takes the values of its slice column that it runs for.
        Vector<String> slice = source.getSlice();
        if( slice != null )
        {
            ColumnNode column = findColumn( table.getProperty( "other:sliceColumn" ) );
            // One slice value is an equality; several become IN, with the first value as
            // right.value and the whole vector as its values, e.g. [a, b] gives IN with value a.
            // This goes straight to addFilterParam, past the filterable checks and takenParams,
            // and replaces any WHERE filter kept for the same column.
            addFilterParam( slice.size() > 1 ? Operator.IN : Operator.EQUAL, new FilterNode( column, column.getName(), null ),
                    new FilterNode( null, slice.get( 0 ), slice.size() > 1 ? slice : null ) );
        }
        // Runs only after every filter and option is in place, so the subclass builds from the
        // complete set.
        buildQuery();
        source.setUnsupportedFilters( unsupportedFilters );
        source.setOrdered( ordered );
    }

    protected abstract void buildQuery() throws FeedException;

    /**
     * The request path, relative to the service URL, with its query string.
     */
    public String getPathSuffix()
    {
        return requestUri;
    }

    /**
     * The sides of an AND are taken one by one; OR, NOT and comparisons on anything but a column
     * of the table are left to the rows.
     */
    private void walk( Condition node ) throws FeedException
    {
        if( node == null )
            return;
        if( node instanceof BinaryCondition && ((BinaryCondition) node).getOperator() == LogicalOperator.And )
        {
            walk( ((BinaryCondition) node).getLeft() );
            walk( ((BinaryCondition) node).getRight() );
            return;
        }
        // Anything but a ColumnScalar (OR, NOT, an expression) ends here with a null column, as
        // does a comparison on a column the table lacks.
        ColumnNode column = node instanceof ColumnScalar ? findColumn( ((ColumnScalar) node).getColumnName() ) : null;
        if( column == null )
        {
            unsupportedFilters.add( new UnsupportedFilter( node, ClauseType.Where ) );
            return;
        }
        ColumnScalar comparison = (ColumnScalar) node;
        // bounded: the value side is not a plain value (a column or an expression).
        boolean bounded = false;
        String value = null;
        Vector values = null;
        if( comparison.getOperator() == Operator.IN )
        {
            values = new Vector();
            for( Condition item : comparison.getValues() )
            {
                // A NULL literal adds null to the list, which addWhereFilter rejects; a
                // non-literal item marks the whole IN bounded.
                if( item instanceof ScalarVariant )
                    values.add( ((ScalarVariant) item).getBinding().getValue( null ) );
                else
                    bounded = true;
            }
        }
        else if( comparison.getRight() instanceof ScalarVariant )
        {
            value = ((ScalarVariant) comparison.getRight()).getBinding().getValue( null );
        }
        else if( comparison.getRight() != null )
        {
            // IS NULL has no right side, so value stays null and the comparison later fails the
            // hasValue test.
            bounded = true;
        }
        // An API parameter takes one value: another ANDed comparison on it, through this column or
        // one of the same internal name, is left to the rows.
        Operator operator = comparison.getOperator();
        // The key is the lowercased internal name, plus the operator's symbol for anything but =
        // and IN. So = and IN on one parameter collide, while a lower and an upper bound on it get
        // separate keys and can both be taken.
        String param = getParamName( column ).toLowerCase() + (operator == Operator.EQUAL || operator == Operator.IN ? "" : operator.getSymbol());
        // A comparison rejected by addWhereFilter adds no key, so a later comparison on the same
        // parameter can still be taken.
        if( takenParams.contains( param ) )
            unsupportedFilters.add( new UnsupportedFilter( comparison, ClauseType.Where ) );
        else if( addWhereFilter( operator, new FilterNode( column, comparison.getColumnName(), null ),
                new FilterNode( null, value, values ), bounded, comparison ) )
            takenParams.add( param );
    }

    private ColumnNode findColumn( String name )
    {
        for( int i = 0; i < columns.getColumnCount(); i++ )
        {
            // Case-insensitive; the first column with a matching name wins.
            if( ConfigUtil.equalsIgnoreCase( columns.getColumn( i ).getName(), name ) )
                return columns.getColumn( i );
        }
        return null;
    }

    /**
     * Takes the comparison when the value is plain and not null and the column is filterable with
     * the operator, or is a path parameter compared with =; otherwise records it as unsupported.
     */
    public boolean addWhereFilter( Operator operator, FilterNode left, FilterNode right, boolean bounded, Condition parent ) throws FeedException
    {
        ColumnNode column = left.column;
        // IN needs a non-empty list with no null entry; every other operator needs a non-null
        // value.
        boolean hasValue = operator == Operator.IN ? right.getValues() != null && right.getValues().size() > 0 && !right.getValues().contains( null )
                : right.value != null;
        // An equality on a URI_PATH column is taken even when the column is not filterable or does
        // not list = among its operators.
        boolean pathParam = operator == Operator.EQUAL && ConfigUtil.equalsIgnoreCase( column.getProperty( "other:paramtype" ), "URI_PATH" );
        // supportedoperators loses its spaces before it is split on commas, so "=, >=" gives the
        // items = and >=, among which the operator's symbol is looked for.
        if( bounded || !hasValue || !pathParam && (!ConfigUtil.parseBoolean( column.getProperty( "other:filterable" ), false )
                || !ConfigUtil.containsItem( ConfigUtil.split( ConfigUtil.replace( column.getProperty( "other:supportedoperators" ), " ", "" ), "," ), operator.getSymbol(), true )) )
        {
            unsupportedFilters.add( new UnsupportedFilter( parent, ClauseType.Where ) );
            return false;
        }
        addFilterParam( operator, left, right );
        return true;
    }

    /**
     * An equality: the value is kept for the column, and sent under the column's internal name
     * unless it fills a path placeholder.
     */
    public void addFilterParam( Operator operator, FilterNode left, FilterNode right )
    {
        // left.value is the column name as the query wrote it; a second filter for the same column
        // overwrites the first.
        filters.put( ConfigUtil.normalize( left.column.getName() ), new ResolvedFilter( left.value, right.value, operator, left.column ) );
        // A URI_PATH value only fills a placeholder and never reaches options; any other filter's
        // value goes into options, which buildUrl may append to the query string.
        if( !ConfigUtil.equalsIgnoreCase( left.column.getProperty( "other:paramtype" ), "URI_PATH" ) )
            options.put( getParamName( left.column ), right.value );
    }

    /**
     * The server takes no ORDER BY unless a subclass says so.
     */
    public boolean isOrderSupported( Ordering ordering )
    {
        return false;
    }

    private static String getParamName( ColumnNode column )
    {
        String name = column.getProperty( "other:internalname" );
        return ConfigUtil.isEmpty( name ) ? column.getName() : name;
    }

    /**
     * Makes the request path from the template paths: the path whose {placeholders} the filters
     * all fill wins (with mostPlaceholders, the one filling the most, else the first); the
     * placeholders take the filter values, and with appendParams the options that fill none go to
     * the query string.
     *
     * @param encode URL-encode the values
     * @param skipUsed leave out of the query string a parameter that filled a placeholder
     * @return the path
     * @throws FeedException when the filters fill no path
     */
    protected String buildUrl( Hashtable<String, ResolvedFilter> filters, String[] paths, boolean encode, boolean appendParams,
            boolean skipUsed, boolean mostPlaceholders, Hashtable<String, String> options ) throws FeedException
    {
        String best = null;
        int bestCount = -1;
        for( int i = 0; i < paths.length; i++ )
        {
            String path = paths[i].trim();
            int count = 0;
            boolean filled = true;
            int at = path.indexOf( '{' );
            // Stops at the first placeholder no filter fills; a path with no braces has count 0
            // and counts as filled.
            while( at >= 0 && filled )
            {
                int end = path.indexOf( '}', at );
                // A { with no } after it fails the path just like an unfilled placeholder.
                filled = end > at && placeholderValue( filters, path.substring( at + 1, end ) ) != null;
                count++;
                at = path.indexOf( '{', end );
            }
            // Without mostPlaceholders the first filled path stays; with it, only a strictly
            // larger count replaces it, so ties keep the earlier path. For "/items" and
            // "/items/{id}" with a filter on id, the first case gives "/items", the second
            // "/items/{id}".
            if( filled && (best == null || (mostPlaceholders && count > bestCount)) )
            {
                best = path;
                bestCount = count;
            }
        }
        if( best == null )
            throw new FeedException( "rsb:query", "A value for each {placeholder} of " + ConfigUtil.join( " or ", paths ) + " is required in the WHERE clause." );
        String uri = best;
        Hashtable<String, String> used = new Hashtable<String, String>();
        int at = uri.indexOf( '{' );
        while( at >= 0 )
        {
            int end = uri.indexOf( '}', at );
            String name = uri.substring( at + 1, end );
            String value = placeholderValue( filters, name );
            // Keyed in lower case so that skipUsed matches option names whatever their case.
            used.put( name.toLowerCase(), name );
            uri = uri.substring( 0, at ) + (encode ? ConfigUtil.urlEncode( value ) : value ) + uri.substring( end + 1 );
            at = uri.indexOf( '{', at );
        }
        if( appendParams )
        {
            // Options come in Hashtable enumeration order, which need not be the order they were
            // added.
            for( Enumeration<String> e = options.keys(); e.hasMoreElements(); )
            {
                String name = e.nextElement();
                if( skipUsed && used.containsKey( name.toLowerCase() ) )
                    continue;
                // The first parameter opens the query string with ? unless the chosen path already
                // has one; the rest join with &.
                uri += (uri.indexOf( '?' ) < 0 ? "?" : "&") + name + "=" + (encode ? ConfigUtil.urlEncode( options.get( name ) ) : options.get( name ));
            }
        }
        return uri;
    }

    /**
     * The value of the filter on the column whose internal name (or name) is the placeholder.
     */
    private static String placeholderValue( Hashtable<String, ResolvedFilter> filters, String placeholder )
    {
        // Returns the first match in enumeration order, comparing the placeholder
        // case-insensitively with each filter column's internal name and with its name.
        for( Enumeration<ResolvedFilter> e = filters.elements(); e.hasMoreElements(); )
        {
            ResolvedFilter filter = e.nextElement();
            if( ConfigUtil.equalsIgnoreCase( getParamName( filter.getColumn() ), placeholder )
                    || ConfigUtil.equalsIgnoreCase( filter.getColumn().getName(), placeholder ) )
                return filter.getValue();
        }
        return null;
    }
}
