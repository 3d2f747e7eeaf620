/*
 * Runs a parsed script once, at creation, walking its body's elements in order. An rsb:set writes
 * an input, a call loads and runs an operation, a nested rsb:script recurses, and any other
 * keyword aborts with an error. Each call gets a fresh Session, and a pushing call's session gets
 * the engine's items vector. hasNext and next read that vector with a cursor, and close empties
 * it.
 */
package ValnoTro;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs a script's body and hands out the items it pushes. rsb:set sets an input of the script
 * ("_input." may lead the name), rsb:call op="..." runs the operation loaded by that name, whose
 * rows are kept when the call holds rsb:push, and rsb:push op="..." is a call that pushes.
 */
public class FeedEngine
{
    private final Vector<ItemAccessor> items = new Vector<ItemAccessor>();
    private final ComponentLoader loader = new ComponentLoader();
    private FeedContext context;
    private FeedSchema schema;
    private int position = 0;

    private FeedEngine()
    {
    }

    /**
     * Runs the script now, on this thread.
     *
     * @param supplied the script's inputs, or null for none
     * @param log where handled errors are reported, or null
     * @param registry where operations are found; null for the driver's own
     * @param async true to run on another thread, which this engine does not do
     */
    public static FeedEngine create( FeedSchema schema, FeedReader reader, ItemAccessor supplied, ErrorLog log, TypeRegistry registry, boolean async )
        throws FeedException
    {
        // Only synchronous running exists: async true throws before any work is done.
        if( async )
            throw new UnsupportedOperationException( "Scripts run on the calling thread." );
        FeedEngine engine = new FeedEngine();
        engine.schema = schema;
        // A supplied accessor must be an RssItemAdapter, since its item is taken by cast; null
        // starts the script with an empty input item.
        DataItem inputs = supplied == null ? new DataItem() : ((RssItemAdapter) supplied).getItem();
        engine.context = new FeedContext( registry == null ? TypeRegistry.getDefault() : registry, inputs, reader );
        try
        {
            engine.run( schema.getBody() );
        }
        catch( FeedException e )
        {
            // The error is logged with the script's name and rethrown, so the caller still sees
            // the failure.
            if( log != null ) log.log( "Error while running the script of " + schema.getSpec().getName(), e );
            throw e;
        }
        return engine;
    }

    private void run( Element element ) throws FeedException
    {
        for( Node n = element.getFirstChild(); n != null; n = n.getNextSibling() )
        {
            // A procedure's body is the whole script, whose rsb:info describes it and runs nothing.
            if( !(n instanceof Element) || n.getNodeName().equals( "rsb:info" ) )
                continue;
            Element child = (Element) n;
            String keyword = child.getNodeName();
            if( keyword.equals( "rsb:set" ) )
            {
                // For example attr="_input.id" sets the input id, the same as attr="id".
                String attr = child.getAttribute( "attr" );
                if( attr.startsWith( "_input." ) )
                    attr = attr.substring( "_input.".length() );
                context.getItem().setAttribute( attr, child.getAttribute( "value" ) );
            }
            else if( keyword.equals( "rsb:call" ) )
            {
                // getElementsByTagName searches all descendants, so an rsb:push nested at any
                // depth inside the call makes it push; the call's children are not run otherwise.
                call( child.getAttribute( "op" ), child.getElementsByTagName( "rsb:push" ).getLength() > 0 );
            }
            else if( keyword.equals( "rsb:push" ) && child.hasAttribute( "op" ) )
            {
                call( child.getAttribute( "op" ), true );
            }
            else if( keyword.equals( "rsb:script" ) )
            {
                // A nested rsb:script shares the same context and item list, so its sets and
                // pushes add to the outer script's.
                run( child );
            }
            else
            {
                throw new FeedException( "rsb:script", "The script keyword '" + keyword + "' is not supported." );
            }
        }
    }

    private void call( String op, boolean push ) throws FeedException
    {
        Operation operation = loader.loadOperation( op, context );
        // A non-pushing call's session gets null instead of the items vector that next reads.
        context.setSession( new Session( context.getItem(), push ? items : null, schema ) );
        operation.execute( context );
    }

    /**
     * The items are all held once the engine is created, so the fetch size changes nothing.
     */
    public void setFetchSize( int size )
    {
    }

    /**
     * The script has run to its end when the engine is created, so there is no wait.
     */
    public boolean hasNext( int timeout ) throws FeedException
    {
        // Example: with 3 items, hasNext is true while position is 0, 1 or 2.
        return position < items.size();
    }

    public ItemAccessor next() throws FeedException
    {
        if( position >= items.size() )
            throw new FeedException( "rsb:feed", "There are no more items." );
        // position++ returns the current item and then advances the cursor.
        return items.get( position++ );
    }

    /**
     * Drops the items; error, when given, is what ended the reading.
     */
    public void close( FeedException error )
    {
        // After close, hasNext returns false and next throws, since the vector is empty.
        items.clear();
        position = 0;
    }
}
