/*
 * Stores a row's named values in two parts. keyIndex maps a normalized name to a slot number, and
 * itemValues holds each slot's String, or a Vector once a second value arrives. Every lookup goes
 * through slotOf, which on writes hands out the next slot number and pads itemValues up to it. The
 * values list is kept apart and is only stored, handed out and copied.
 */
package ValnoTro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The vector repository of a DataItem: a key index maps each (normalized) name to a slot of
 * itemValues, which holds a String, or a Vector when the name has several values. Rows of one
 * feed can share one key index, so that a name keeps its slot from row to row.
 */
public class VectorItem
{
    /**
     * When false, setValue drops empty values and setAttribute stores them as null.
     */
    private boolean allowEmpty;
    private HashMap keyIndex   = new HashMap();
    private Vector  itemValues = new Vector();
    private Vector  values     = new Vector();

    public VectorItem( boolean allowEmpty )
    {
        this.allowEmpty = allowEmpty;
    }

    /**
     * A copy with its own key index and slots.
     */
    public static VectorItem copy( VectorItem source )
    {
        VectorItem copy = new VectorItem( source.allowEmpty );
        // Slot numbers are Integers, so a new map with the same entries lets the copy add names on
        // its own.
        copy.keyIndex = new HashMap( source.keyIndex );
        for( int i = 0; i < source.itemValues.size(); i++ )
        {
            Object slot = source.itemValues.get( i );
            // Each multi-value slot gets its own Vector, so appending to the copy leaves the
            // source unchanged.
            copy.itemValues.add( slot instanceof Vector ? new Vector( (Vector) slot ) : slot );
        }
        copy.values = new Vector( source.values );
        return copy;
    }

    /**
     * A copy sharing the source's key index, slots and value list.
     */
    public static VectorItem shallowCopy( VectorItem source )
    {
        VectorItem copy = new VectorItem( source.allowEmpty );
        // Everything is shared: a value set through the copy shows up in the source, and a name
        // added to either one gets a slot in both.
        copy.keyIndex = source.keyIndex;
        copy.itemValues = source.itemValues;
        copy.values = source.values;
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

    private int slotOf( String name, boolean create )
    {
        String key = ConfigUtil.normalize( name );
        Integer slot = (Integer) keyIndex.get( key );
        if( slot == null )
        {
            if( !create )
                return -1;
            // New names take the next number in order of first use: with "a" and "b" known, "c"
            // gets slot 2.
            slot = Integer.valueOf( keyIndex.size() );
            keyIndex.put( key, slot );
        }
        // Padding is needed because the key index may be shared with rows that made slots this row
        // never filled, or filter may have emptied itemValues; without it, get and set past the
        // end would throw.
        while( itemValues.size() <= slot.intValue() )
            itemValues.add( null );
        return slot.intValue();
    }

    /**
     * Appends a value to the attribute.
     */
    public void setValue( String attr, String value )
    {
        // An empty value is ignored before any slot is made for the name.
        if( !allowEmpty && ConfigUtil.isEmpty( value ) )
            return;
        int slot = slotOf( attr, true );
        Object old = itemValues.get( slot );
        if( old == null )
        {
            itemValues.set( slot, value );
        }
        else
        {
            // A second value turns the String into a Vector that holds both in order, and later
            // values append to that Vector, so "x" then "y" gives [x, y].
            Vector list = old instanceof Vector ? (Vector) old : new Vector();
            if( old instanceof String )
                list.add( old );
            list.add( value );
            itemValues.set( slot, list );
        }
    }

    /**
     * Clears the named attributes' slots; null clears every slot.
     */
    public void filter( Vector names )
    {
        if( names == null )
        {
            // Only the values are dropped. Names keep their slots in keyIndex, and slotOf pads
            // again on the next write.
            itemValues = new Vector();
            return;
        }
        for( int i = 0; i < names.size(); i++ )
        {
            int slot = slotOf( (String) names.get( i ), false );
            if( slot >= 0 )
                itemValues.set( slot, null );
        }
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
    public void merge( VectorItem source )
    {
        if( source == null )
            return;
        for( Iterator it = source.keyIndex.keySet().iterator(); it.hasNext(); )
        {
            String key = (String) it.next();
            // Each source value goes through setValue, so the values already here are kept, and
            // this item's allowEmpty decides whether empty ones are dropped.
            Vector from = source.findValues( key );
            for( int i = 0; from != null && i < from.size(); i++ )
                setValue( key, (String) from.get( i ) );
        }
    }

    public Vector findValues( String name )
    {
        int slot = slotOf( name, false );
        // A name with no slot reads as absent, and so does a slot emptied by filter or set to
        // null.
        if( slot < 0 || itemValues.get( slot ) == null )
            return null;
        Object value = itemValues.get( slot );
        // A multi-value slot is returned as the stored Vector itself, so changes to it change the
        // item; a single value comes back in a new one-element list.
        if( value instanceof Vector )
            return (Vector) value;
        Vector list = new Vector();
        list.add( value );
        return list;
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
        if( index == -1 )
        {
            if( list.size() > 1 )
                throw new FeedException( "rsb:item", "More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1." );
            return list.get( 0 );
        }
        // An index past the last value gives null, not an error.
        return index < list.size() ? list.get( index ) : null;
    }

    public void collectValues( AttributeSpec spec, HashMap collected, boolean bounded )
    {
        for( Iterator it = keyIndex.keySet().iterator(); it.hasNext(); )
        {
            String key = (String) it.next();
            Vector list = findValues( key );
            // Only the first value of each matching name is taken, and a name collected by an
            // earlier call keeps that value.
            if( list != null && spec.matches( key ) && !collected.containsKey( key ) )
                collected.put( key, list.get( 0 ) );
        }
    }

    /**
     * Sets the value of the attribute (index -1) or of one of its values (0-based). An index past
     * the values is an error, or false when returnNoMatch is set.
     */
    public boolean setAttribute( String name, String value, int index, boolean returnNoMatch ) throws FeedException
    {
        if( !allowEmpty && ConfigUtil.isEmpty( value ) )
            value = null;
        int slot = slotOf( name, true );
        Object old = itemValues.get( slot );
        // Index -1 or 0 on a slot holding one value or none replaces the slot, so index 0 on "x"
        // with "z" gives "z".
        if( index <= 0 && !(old instanceof Vector) )
        {
            itemValues.set( slot, value );
            return true;
        }
        if( old instanceof Vector && index >= 0 && index < ((Vector) old).size() )
        {
            ((Vector) old).set( index, value );
            return true;
        }
        // Index -1 on a multi-value slot replaces the whole Vector with the single value.
        if( index == -1 )
        {
            itemValues.set( slot, value );
            return true;
        }
        // This is reached for a positive index on a single-value or empty slot, or for an index
        // past the end of a Vector: [x, y] at index 2 has no match.
        if( returnNoMatch )
            return false;
        throw new FeedException( "rsb:item", "There is no value at index " + index + " of the attribute '" + name + "'." );
    }

    public void putAttribute( String name, String value, int index )
    {
        try
        {
            setAttribute( name, value, index, true );
        }
        catch( FeedException e )
        {
            // returnNoMatch set: not thrown.
        }
    }

    public void setValuesFor( String name, Vector list )
    {
        itemValues.set( slotOf( name, true ), list );
    }

    public HashMap getKeyIndex()
    {
        return keyIndex;
    }

    public void setKeyIndex( HashMap keyIndex )
    {
        this.keyIndex = keyIndex;
    }

    public Vector getItemValues()
    {
        return itemValues;
    }

    public void setItemValues( Vector itemValues )
    {
        this.itemValues = itemValues;
    }

    public Object getValueAt( int index )
    {
        return itemValues.get( index );
    }

    @Override
    public String toString()
    {
        return keyIndex + " " + itemValues;
    }
}
