/*
 * setValue appends and setAttribute replaces, and both apply the allowEmpty rule before storing.
 * merge and copy are built on these two. The find methods read back by normalized name, and the
 * values Vector is kept apart from the attribute map.
 */
package ValnoTro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The hash repository of a DataItem: each (normalized) attribute name holds a Vector of values.
 * Empty values are dropped unless allowEmpty is set.
 */
public class HashItem
{
    private boolean allowEmpty;
    /**
     * A LinkedHashMap, so attributes come back in the order they were first added.
     */
    private HashMap attributes = new LinkedHashMap();
    private Vector  values     = new Vector();

    public HashItem( boolean allowEmpty )
    {
        this.allowEmpty = allowEmpty;
    }

    /**
     * A copy with its own value lists.
     */
    public static HashItem copy( HashItem source )
    {
        HashItem copy = new HashItem( source.allowEmpty );
        for( Iterator it = source.attributes.keySet().iterator(); it.hasNext(); )
        {
            Object key = it.next();
            // Each list is copied, so changing the copy's lists leaves the source alone, while the
            // strings themselves are shared.
            copy.attributes.put( key, new Vector( (Vector) source.attributes.get( key ) ) );
        }
        copy.values = new Vector( source.values );
        return copy;
    }

    public boolean isAllowEmpty()
    {
        return allowEmpty;
    }

    public void setAllowEmpty( boolean allowEmpty )
    {
        this.allowEmpty = allowEmpty;
    }

    private boolean skip( String value )
    {
        return !allowEmpty && ConfigUtil.isEmpty( value );
    }

    /**
     * Appends a value to the attribute.
     */
    public void setValue( String attr, String value )
    {
        // With allowEmpty false, an empty value is dropped before the key is looked at, so this
        // never creates an empty attribute.
        if( skip( value ) )
            return;
        String key = ConfigUtil.normalize( attr );
        Vector list = (Vector) attributes.get( key );
        if( list == null )
        {
            list = new Vector();
            attributes.put( key, list );
        }
        list.add( value );
    }

    /**
     * Removes the named attributes; null removes them all.
     */
    public void filter( Vector names )
    {
        // null clears every attribute; otherwise each name is normalized the same way setValue
        // stores it.
        if( names == null )
        {
            attributes.clear();
            return;
        }
        for( int i = 0; i < names.size(); i++ )
            attributes.remove( ConfigUtil.normalize( (String) names.get( i ) ) );
    }

    public HashMap getAttributeMap()
    {
        return attributes;
    }

    public void setAttributeMap( HashMap map )
    {
        attributes = map;
    }

    public Vector getValues()
    {
        return values;
    }

    public void setValues( Vector values )
    {
        this.values = values;
    }

    /**
     * Adds the source's values to this item's; null merges nothing.
     */
    public void merge( HashItem source )
    {
        if( source == null )
            return;
        // Goes through setValue, so this item's allowEmpty decides whether empty source values are
        // kept. Values are appended after any existing ones.
        for( Iterator it = source.attributes.keySet().iterator(); it.hasNext(); )
        {
            String key = (String) it.next();
            Vector from = (Vector) source.attributes.get( key );
            for( int i = 0; i < from.size(); i++ )
                setValue( key, (String) from.get( i ) );
        }
    }

    public Vector findValues( String name )
    {
        return (Vector) attributes.get( ConfigUtil.normalize( name ) );
    }

    /**
     * The value at a 0-based index; -1 asks for the only value and is an error when there are
     * several.
     */
    public Object findValueAt( String name, int index ) throws FeedException
    {
        Vector list = findValues( name );
        if( list == null )
            return null;
        // -1 demands a single value: [x] gives x, [x, y] throws, and an empty list gives null. An
        // index past the end, such as 5 with two values, gives null.
        if( index == -1 )
        {
            if( list.size() > 1 )
                throw new FeedException( "rsb:item", "More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1." );
            return list.size() == 0 ? null : list.get( 0 );
        }
        return index < list.size() ? list.get( index ) : null;
    }

    /**
     * Puts each name the spec matches, with its first value, into collected.
     */
    public void collectValues( AttributeSpec spec, HashMap collected, boolean bounded )
    {
        for( Iterator it = attributes.keySet().iterator(); it.hasNext(); )
        {
            String key = (String) it.next();
            Vector list = (Vector) attributes.get( key );
            // The first value found wins: a key already in collected keeps its value, and a key
            // with no values contributes an empty string.
            if( spec.matches( key ) && !collected.containsKey( key ) )
                collected.put( key, list.size() == 0 ? "" : list.get( 0 ) );
        }
    }

    /**
     * Replaces the attribute's values with the one value. An empty value that is not allowed
     * removes the attribute.
     */
    public boolean setAttribute( String name, String value, boolean returnNoMatch )
    {
        String key = ConfigUtil.normalize( name );
        // An empty value that is not allowed removes the attribute instead of storing it. Either
        // way the result is true.
        if( skip( value ) )
        {
            attributes.remove( key );
            return true;
        }
        Vector list = new Vector();
        list.add( value );
        attributes.put( key, list );
        return true;
    }

    public void putAttribute( String name, String value )
    {
        setAttribute( name, value, false );
    }

    public void setValuesFor( String name, Vector list )
    {
        // The given Vector is stored itself, not copied, and any empty values in it are kept
        // whatever allowEmpty says.
        attributes.put( ConfigUtil.normalize( name ), list );
    }

    @Override
    public String toString()
    {
        return attributes.toString();
    }
}
