/*
 * Carries one immutable flag: true when createTable made the target table, false when it kept the
 * existing one.
 */
package ValnoTro;

/**
 * What createTable did to the target: created the table, or kept the one there.
 */
public class TableResult
{
    private final boolean created;

    public TableResult(boolean created)
    {
        this.created = created;
    }

    public boolean isCreated()
    {
        return created;
    }
}
