package ValnoTro;

/**
 * The context a script runs in: its input item, the type registry its operations are loaded
 * from, and what an operation needs to serve the query (connection properties, the query's
 * context and the session taking the rows).
 */
public class FeedContext implements SessionFactory
{
    private final TypeRegistry registry;
    private final DataItem item;
    private final FeedReader reader;
    private Session session;

    public FeedContext( TypeRegistry registry, DataItem item, FeedReader reader )
    {
        this.registry = registry;
        this.item = item;
        this.reader = reader;
    }

    public TypeRegistry getTypeRegistry()
    {
        return registry;
    }

    /**
     * The current item: the script's inputs.
     */
    public DataItem getItem()
    {
        return item;
    }

    public FeedReader getReader()
    {
        return reader;
    }

    @Override
    public Session getSession()
    {
        return session;
    }

    public void setSession( Session session )
    {
        this.session = session;
    }
}
