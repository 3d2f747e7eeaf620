/*
 * Mutable state shared by the query builder and the sources it runs; SlicedFeed sets the slice
 * before each sliced run and clears it afterwards.
 */
package ValnoTro;

import java.util.ArrayList;
import java.util.Vector;

/**
 * What the query builder learned about a query's source: the conditions its requests cannot take,
 * which are left to be evaluated on the rows, and whether the source returns the rows in the
 * query's ORDER BY; and what it is told: the slice values a run of a sliced view is for.
 */
public class SourceInfo
{
    /**
     * Starts empty rather than null, and the getter returns the live list, so callers can add to
     * it in place.
     */
    private ArrayList<UnsupportedFilter> unsupportedFilters = new ArrayList<UnsupportedFilter>();
    /**
     * A source counts as ordered until it is told otherwise.
     */
    private boolean ordered = true;

    public ArrayList<UnsupportedFilter> getUnsupportedFilters()
    {
        return unsupportedFilters;
    }

    public void setUnsupportedFilters( ArrayList<UnsupportedFilter> unsupportedFilters )
    {
        this.unsupportedFilters = unsupportedFilters;
    }

    public boolean isOrdered()
    {
        return ordered;
    }

    public void setOrdered( boolean ordered )
    {
        this.ordered = ordered;
    }

    /**
     * Null by default, which is the state of a view running as queried.
     */
    private Vector<String> slice;

    /**
     * The values of the view's slice column (other:sliceColumn) that this run of a sliced view
     * is for, or null when the view runs as queried.
     */
    public Vector<String> getSlice()
    {
        return slice;
    }

    public void setSlice( Vector<String> slice )
    {
        this.slice = slice;
    }
}
