/*
 * Resolves names to implementation classes through the context's type registry and creates a new
 * instance for each request, covering operations, three kinds of formatter and compiled scripts.
 * Each public loader passes loadObject a numeric kind code: 1 for operations, 2 for value
 * formatters, 3 for item formatters and 4 for feed formatters. A null result becomes a
 * FeedException. loadFunction instead returns a reflective Method and keeps it in a static cache
 * that every instance shares.
 */
package ValnoTro;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ComponentLoader
{
    
    /**
     * LOCK guards every access to CACHE. CACHE is static, so a method resolved through one loader
     * is reused by all of them.
     */
    private static final Object LOCK = new Object();
    private static final Hashtable CACHE = new Hashtable();
    private ErrorLog logger;

    public static Object newInstanceOf(Class cls)
        throws InstantiationException, IllegalAccessException
    {
        return cls.newInstance();
    }
    

    /**
     * The feed, value and item formatter loaders and the operation loader differ only in the kind
     * code they pass and the type they cast the result to. A name the registry cannot resolve ends
     * in a "could not be found" exception.
     */
    public FeedFormatter loadFeedFormatter( String formatter, FeedContext context)
        throws FeedException
    {
        Object retObj = loadObject(formatter, 4, context);
        
        if (retObj == null) 
        {
            throw new FeedException("rsb:load_formatter", 
                                      "The formatter '" + formatter + "' could not be found." );
        }
        
        return (FeedFormatter)retObj;
    }
    
    public ValueFormatter loadFormatter( String formatter, FeedContext context)
        throws FeedException
    {
        Object retObj = loadObject(formatter, 2, context);
        
        if (retObj == null) 
        {
            throw new FeedException("rsb:load_formatter", 
                                       "The formatter '" + formatter + "' could not be found." );
        }
        
        return (ValueFormatter)retObj;
    }
    
    public ItemFormatter loadItemFormatter( String formatter, FeedContext context)
        throws FeedException
    {
        Object retObj = loadObject(formatter, 3, context);

        if (retObj == null) 
        {
            throw new FeedException("rsb:load_formatter", 
                                       "The formatter '" + formatter + "' could not be found." );
        }
        
        return (ItemFormatter)retObj;
    }
    
    public Operation loadOperation( String op, FeedContext context)
        throws FeedException
    {
        Object retObj = loadObject(op, 1, context);

        if (retObj == null)
        {
            throw new FeedException("rsb:load_operation", 
                                       "The operation '" + op + "' could not be found." );
        }
        
        return (Operation)retObj;
    }
    
    /**
     * Uses kind code 5, with no name prefixing and no caching, so each call creates a new
     * instance.
     */
    public CompiledScript loadCompiledScript( String type, FeedContext context)
        throws FeedException
    {

        TypeEntry info = null;

        info = (context.getTypeRegistry()).find(type, 5);
        if (info == null || info.type == null)
        {
            throw new FeedException("rsb:load_compiled_script", 
                                       "The compiled script type '" + type + "' could not be found." );
        }

        try
        {
            return (CompiledScript)newInstanceOf(info.type);
        }
        catch(Exception e)
        {
            if (logger != null) logger.log("Error while instantiating compiled script object", e);
            throw new FeedException("rsb:load_compiled_script", 
                                       "Unable to instantiate class " + type + ". " + e.getMessage() );
        }
    }
    
    public Method loadFunction( String type,  String function, String[] params, FeedContext context)
        throws FeedException
    {
    	Method method = null;
    	// The cache key combines the type name, the function name and the argument count, so
    	// "Math.abs" called with one argument is stored as "Math.abs:1". A null params array
    	// counts as zero arguments.
    	String uniqueName = type+"."+function+":"+(params == null ? 0 : params.length);
        TypeEntry info = null;
        // The lock is held only for the cache read and the cache write. The registry lookup runs
        // outside it, so two threads that miss at the same moment may both resolve the method and
        // store the same key.
        synchronized(LOCK)
        {
        	if (CACHE.containsKey(uniqueName)) 
        	{
        		return (Method)CACHE.get(uniqueName);
        	}
        }
        info = (context.getTypeRegistry()).find( type, 1);
        if (info == null || info.type == null)
        {
           throw new FeedException("rsb:load_function", 
                                       "The function type '" + type + "' could not be found." );
        }
        method = info.findMethod(function, params);

        if (method == null)
        {
           throw new FeedException("rsb:load_function", 
                                       "The function '" + function + "' could not be found." );
        }
        synchronized(LOCK)
        {
        	CACHE.put(uniqueName, method);
        }
        return method;
        
    }
    
    /**
     * The kind code picks the lookup order. For formatter kinds, the name "Upper" with code 2
     * tries "rssbus.formatters.upper", then "rssbus.formatters.Upper", then "Upper". Other kinds
     * try "rssbus." plus the resolved name, then the resolved name alone.
     */
    Object loadObject( String op, int type, FeedContext context)
        throws FeedException
    {
        TypeEntry info = null;
        TypeRegistry registry = context.getTypeRegistry();
        
        String output = FeedUtils.resolveName(op);
        // The resolved name is used only for the non-formatter kinds. When resolveName returns
        // null, the raw name is used in its place.
        if( output == null ) output = op;        
        
        if (info == null && (type == 2 || type == 3 || type == 4))
        {
            String prefix = "";
            if (type == 2)
            {
                prefix = "rssbus.formatters.";
            }
            else if (type == 3)
            {
                prefix = "rssbus.itemformatters.";
            }
            else if (type == 4)
            {
                prefix = "rssbus.feedformatters.";
            }
            
            // First we check rssbus names.
            if (info == null)
            {
                info = registry.find(prefix + op.toLowerCase(), type);
            }
            if (info == null)
            {
                info = registry.find(prefix + op, type);
            }
            if (info == null)
            {
                info = registry.find(op, type);
            }
        }
        else
        {
            if (info == null)
            {
                info = registry.find("rssbus." + output, type);
            }
            if (info == null)
            {
                info = registry.find(output, type);
            }
        }
        try
        {
            // A null return here is what makes the public loaders report "could not be found". A
            // failure while instantiating is always reported as rsb:load_operation, whatever the
            // kind.
            if (info == null || info.type == null)
                return(null);
            return(newInstanceOf(info.type));
        }
        catch(Exception e)
        {
            if (logger != null) logger.log("Error while instantiating operation/formatter object", e);
            throw new FeedException("rsb:load_operation", 
                                       "Unable to instantiate class " + op + ". " + e.getMessage() );
        }
    }

}
