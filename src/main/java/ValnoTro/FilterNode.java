/*
 * Holds both sides of one comparison exactly as given. The IN list is kept as the same Vector that
 * was passed in.
 */
package ValnoTro;

import java.util.Vector;

/**
 * One side of a comparison the query builder reads: the column (left side) or the value as text
 * (right side), with the values of an IN list.
 */
public class FilterNode
{
    public final ColumnNode column;
    public final String value;
    private final Vector values;

    public FilterNode( ColumnNode column, String value, Vector values )
    {
        this.column = column;
        this.value = value;
        this.values = values;
    }

    /**
     * The IN list's values as text, or null for another comparison.
     */
    public Vector getValues()
    {
        return values;
    }
}
