/*
 * An immutable holder: the condition passed in is kept as given and returned by getCondition, so
 * it may be null.
 */
package ValnoTro;

/**
 * A condition the request cannot take, to be evaluated on the rows; a null condition stands for the
 * whole clause.
 */
public class UnsupportedFilter
{
    private final Condition condition;

    public UnsupportedFilter( Condition condition, ClauseType clause )
    {
        this.condition = condition;
    }

    public Condition getCondition()
    {
        return condition;
    }
}
