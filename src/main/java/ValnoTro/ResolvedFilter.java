/*
 * Keeps the value text and the target column of one comparison that the request can take; both are
 * read back through getters.
 */
package ValnoTro;

/**
 * A comparison the request takes: the column and the value (an IN list comma-joined).
 */
public class ResolvedFilter
{
    private final String value;
    private final ColumnNode column;

    public ResolvedFilter( String name, String value, Operator operator, ColumnNode column )
    {
        this.value = value;
        this.column = column;
    }

    public String getValue()
    {
        return value;
    }

    public ColumnNode getColumn()
    {
        return column;
    }
}
