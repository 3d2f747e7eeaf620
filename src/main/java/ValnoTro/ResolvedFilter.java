package ValnoTro;

/**
 * A comparison the request takes: the column, its operator and the value (an IN list comma-joined).
 */
public class ResolvedFilter
{
    private final String name;
    private final String value;
    private final Operator operator;
    private final ColumnNode column;

    public ResolvedFilter( String name, String value, Operator operator, ColumnNode column )
    {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.column = column;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public ColumnNode getColumn()
    {
        return column;
    }
}
