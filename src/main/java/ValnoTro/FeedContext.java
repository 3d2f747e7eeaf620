/*
 * Carries what a script's operations share while the engine runs: the registry, the input item,
 * the reader, the current session and the output settings. Four stacks hold the navigation item,
 * feed, parameter item and sink. Callers push before running nested work and pop after, and each
 * getter reads the top. Pushes and pops must pair up, because popping an empty java.util.Stack
 * throws EmptyStackException.
 */
package ValnoTro;

import java.io.OutputStream;
import java.util.Properties;
import java.util.Stack;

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
    /**
     * FeedEngine replaces this before every operation call, so it holds the latest call's session;
     * it is null until the first call.
     */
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

    /**
     * Where the output handlers write the rendered items; null drops the output.
     */
    public OutputStream output;

    /**
     * The options of the output: console mode and width, JSONP callback, columns.
     */
    public OutputOptions options = new OutputOptions();

    private final Properties headers = new Properties();
    /**
     * Each stack's top is the current value, and an empty stack means none, except for params,
     * which falls back to item.
     */
    private final Stack navigation = new Stack();
    private final Stack feeds = new Stack();
    private final Stack params = new Stack();
    private final Stack sinks = new Stack();

    /**
     * The headers of the output (an output handler sets its content type here).
     */
    public Properties getHeaders()
    {
        return headers;
    }

    public void pushNavigation( DataItem item )
    {
        navigation.push( item );
    }

    public void popNavigation()
    {
        navigation.pop();
    }

    /**
     * The navigation item last pushed, or null when none is.
     */
    public DataItem getNavigation()
    {
        // peek leaves the item on the stack; only popNavigation removes it.
        return navigation.isEmpty() ? null : (DataItem) navigation.peek();
    }

    /**
     * Makes item the feed (channel) that a feed source writes its channel values to.
     */
    public void pushFeed( DataItem item )
    {
        feeds.push( item );
    }

    public void popFeed()
    {
        feeds.pop();
    }

    /**
     * The feed last pushed, or null when none is.
     */
    public DataItem getFeed()
    {
        return feeds.isEmpty() ? null : (DataItem) feeds.peek();
    }

    public void pushParams( DataItem item )
    {
        params.push( item );
    }

    public void popParams()
    {
        params.pop();
    }

    /**
     * The parameters last pushed; with none pushed, the script's inputs.
     */
    public DataItem getParams()
    {
        // Nested pushParams calls shadow the inputs; once all are popped, the script's inputs are
        // returned again.
        return params.isEmpty() ? item : (DataItem) params.peek();
    }

    /**
     * Makes sink the one a feed source hands its items to.
     */
    public void pushSink( FeedItemSink sink )
    {
        // The last pushed sink takes the items until popSink restores the one below it.
        sinks.push( sink );
    }

    public void popSink()
    {
        sinks.pop();
    }

    /**
     * The sink last pushed, or null when none is.
     */
    public FeedItemSink getSink()
    {
        return sinks.isEmpty() ? null : (FeedItemSink) sinks.peek();
    }
}
