package ValnoTro;

import java.util.ArrayList;

/**
 * What the query builder learned about a query's source: the conditions its requests cannot take,
 * which are left to be evaluated on the rows, and whether the source returns the rows in the
 * query's ORDER BY.
 */
public class SourceInfo
{
    private ArrayList<UnsupportedFilter> unsupportedFilters = new ArrayList<UnsupportedFilter>();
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
}
