/*
 * Pairs the connection properties with the query's context provider. FeedEngine places it in the
 * FeedContext it builds, where operations reach both through getReader.
 */
package ValnoTro;

/**
 * What a script reads from: the connection's properties and the context of the query it serves.
 */
public class FeedReader
{
    private final ConnectionProperties properties;
    private final ContextProvider provider;

    public FeedReader( ConnectionProperties properties, ContextProvider provider )
    {
        this.properties = properties;
        this.provider = provider;
    }

    public ConnectionProperties getProperties()
    {
        return properties;
    }

    public ContextProvider getProvider()
    {
        return provider;
    }
}
