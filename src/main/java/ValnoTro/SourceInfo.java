package ValnoTro;

import java.util.ArrayList;

/**
 * What the query builder learned about a query's source: the conditions its requests cannot take,
 * which are left to be evaluated on the rows.
 */
public class SourceInfo
{
    private ArrayList<UnsupportedFilter> unsupportedFilters = new ArrayList<UnsupportedFilter>();

    public ArrayList<UnsupportedFilter> getUnsupportedFilters()
    {
        return unsupportedFilters;
    }

    public void setUnsupportedFilters( ArrayList<UnsupportedFilter> unsupportedFilters )
    {
        this.unsupportedFilters = unsupportedFilters;
    }
}
