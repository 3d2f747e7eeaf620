/*
 * Immutable catalog, schema and table triple that names the target table of a provider request,
 * set once in the constructor.
 */
package ValnoTro;

/**
 * A request that a provider serves from a table of its target: [catalog.][schema.]table.
 */
public class ProviderRequest
{
    private final String catalog;
    private final String schema;
    private final String table;

    public ProviderRequest(String catalog, String schema, String table)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getTable()
    {
        return table;
    }
}
