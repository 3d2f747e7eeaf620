/*
 * Wraps one registered class so that functions can find their public methods by name.
 */
package ValnoTro;

import java.lang.reflect.Method;

/**
 * A type registered by name in a TypeRegistry: its class, and its methods for functions.
 */
public class TypeEntry
{
    public final Class type;

    public TypeEntry( Class type )
    {
        this.type = type;
    }

    /**
     * The public method of the type with the name and as many parameters as given, or null.
     */
    public Method findMethod( String function, String[] params )
    {
        int count = params == null ? 0 : params.length;
        Method[] methods = type.getMethods();
        for( int i = 0; i < methods.length; i++ )
        {
            // Matching uses only a case-insensitive name and the parameter count, so inherited
            // public methods count too, and among overloads with the same count the first in the
            // getMethods array wins.
            if( methods[i].getName().equalsIgnoreCase( function ) && methods[i].getParameterCount() == count )
                return methods[i];
        }
        return null;
    }
}
