/*
 * Adapts one ProviderRequest to another. It passes nulls to the base constructor and forwards
 * catalog, schema and table to a target that setTarget can swap.
 */
package ValnoTro;

/**
 * A request for what the target holds of another request's table: it reads the same table.
 */
public class MetadataRequest extends ProviderRequest
{
    private ProviderRequest target;

    public MetadataRequest(ProviderRequest target)
    {
        super(null, null, null);
        this.target = target;
    }

    public void setTarget(ProviderRequest target)
    {
        this.target = target;
    }

    @Override
    public String getCatalog()
    {
        // The target must be non-null. Each getter reads it at call time, so a swapped target
        // takes effect at once.
        return target.getCatalog();
    }

    @Override
    public String getSchema()
    {
        return target.getSchema();
    }

    @Override
    public String getTable()
    {
        return target.getTable();
    }
}
