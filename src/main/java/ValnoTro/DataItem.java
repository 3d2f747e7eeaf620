package ValnoTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Wraps exactly one repository, HashItem or VectorItem, chosen by hashBased. Calls are routed to
 * that repository. Separately it holds an optional parent list searched by bounded lookups, and a
 * normalized key/value attribute map kept apart from the repository data.
 */
public class DataItem
{
    private boolean           hashBased  = true;
    private HashItem          hashItem   = null;
    private VectorItem        vectorItem = null;
    /**
     * Re-entry guard for one item. A lookup that comes back to this item, through a cycle in the
     * parent graph, sees true and stops instead of recursing forever.
     */
    private boolean           _inlookup  = false;
    private ArrayList         parents    = null;
    public String             name       = null;
    private HashMap attributes = null;

    /**
     * Creates an anonymous data item with data stored in a hash table.
     */
    public DataItem()
    {
        this( "anonymous", false, true );
    }

    /**
     * Creates a named data item with data stored in a hash table.
     * 
     * @param name the name of the data item.
     */
    public DataItem( String name )
    {
        this( name, false, true );
    }

    /**
     * Creates a named data item with data stored in the specified repository.
     * 
     * @param name the name of the data item.
     * @param allowEmpty whether to allow empty attributes.
     * @param useHash whether or not a hash table is used to store the data (otherwise a vector is used).
     */
    public DataItem( String name, boolean allowEmpty, boolean useHash )
    {
        // allowEmpty is handed only to the repository created here. It is read back later through
        // isAllowEmpty.
        this.name = name;
        hashBased = useHash;

        if( useHash )
            hashItem = new HashItem( allowEmpty );
        else
            vectorItem = new VectorItem( allowEmpty );
    }

    /**
     * Creates a named data item by retrieving the data from the specified <code>HashItem</code> object.
     * 
     * @param name the name of the data item.
     * @param repository the repository in which data resides.
     */
    public DataItem( String name, HashItem repository )
    {
        this.name = name;
        hashBased = true;
        hashItem = repository;
    }

    /**
     * Creates a named data item by retrieving the data from the specified <code>VectorItem</code> object.
     * 
     * @param name the name of the data item.
     * @param repository the repository in which data resides.
     */
    public DataItem( String name, VectorItem repository )
    {
        this.name = name;
        hashBased = false;
        vectorItem = repository;
    }

    /**
     * Clones a data item object.
     * 
     * @param source the data item object to be cloned.
     * @param setParents if true, set the parent items of the source object to the copied object.
     * @return an identical copy of the data item object.
     * @exception FeedException thrown if a runtime exception occurs.
     */
    public static DataItem copyItem( DataItem source, boolean setParents ) throws FeedException
    {

        // Construct the default copies

        DataItem copy = null;

        // The copy gets the same storage kind as the source, built from a HashItem or VectorItem
        // copy of its repository.
        if( source.isHashBased() )
            copy = new DataItem( source.name, HashItem.copy( source.hashItem ) );
        else
            copy = new DataItem( source.name, VectorItem.copy( source.vectorItem ) );

        if( setParents && source.parents != null )
        {
            // A new list holding the same parent objects, so adding or removing parents on the
            // copy leaves the source's list alone.
            copy.parents = new ArrayList();
            copy.parents.addAll( source.parents );
        }

        if( source.attributes != null )
        {
            Enumeration keys = Collections.enumeration( source.attributes.keySet() );
            while( keys.hasMoreElements() )
            {
                String key = (String) keys.nextElement();
                // Goes through addAttribute, so keys are normalized again and pairs with an empty
                // key or value are dropped.
                copy.addAttribute( key, (String) source.attributes.get( key ) );
            }
        }
        
        // A copy of the source's value Vector is handed to assignValues after the repository copy,
        // so changes to the copy's values leave the source's alone.
        copy.assignValues( new Vector( source.getValues() ) );
        
        return copy;
    }

    /**
     * Creates a copy of the data item that shares the source's value list and, optionally, its parents.
     */
    public static DataItem shallowCopy( DataItem source, boolean setParents )
    {

        // Construct the default copies

        String name = source.name;
        boolean hasHash = source.isHashBased();

        DataItem copy = null;

        if( hasHash )
        {
            // The new HashItem takes the source's allow-empty flag, and its attribute map is set
            // from the source's map.
            HashItem attrCopy = new HashItem( source.isAllowEmpty() );
            try
            {
                // Any FeedException is swallowed, leaving the copy with whatever map the new
                // HashItem had.
                attrCopy.setAttributeMap( source.getAttributeMap() );
            }
            catch( FeedException e )
            {
            }
            copy = new DataItem( name, attrCopy );

            // Assign the references to the simple property lists

            copy.assignValues( source.getValues() );
        }
        else
        {
            // The vector branch relies on VectorItem.shallowCopy alone; assignValues is not called
            // here.
            VectorItem valueCopy = VectorItem.shallowCopy( source.vectorItem );
            copy = new DataItem( name, valueCopy );
        }

        // The copy shares the source's parent list object, so addParent or clearParents on either
        // one affects both. When the source has no list, the copy creates its own on its first
        // addParent.
        if( setParents )
            copy.parents = source.parents;

        return copy;
    }

    /**
     * Builds an item of the same storage kind and allow-empty flag, holding the names that match
     * path.
     */
    public DataItem extractSubset( String path, boolean isBounded ) throws FeedException
    {
        // The same allow-empty flag read by isAllowEmpty. The hash and vector branches must stay in
        // step.
        boolean flag = hashBased ? hashItem.isAllowEmpty() : vectorItem.isAllowEmpty();
        DataItem sub = new DataItem( this.name, flag, hashBased );

        // Import the matching names

        Vector names = matchNames( path, isBounded );

        for( int i = 0; i < names.size(); i++ )
        {
            String attrname = (String) names.elementAt( i );

            if( hashBased )
            {
                Vector values = findValues( attrname, isBounded );
                // Values go in as a new Vector, so later changes to the subset's list do not touch
                // this item's list.
                sub.setValuesFor( attrname, new Vector( values ) );
            }
            else
            {
                sub.setAttribute( attrname, lookupValue( attrname, isBounded ) );
            }
        }

        return sub;
    }

    public boolean isAllowEmpty()
    {
        return hashBased ? hashItem.isAllowEmpty() : vectorItem.isAllowEmpty();
    }

    public void setAllowEmpty( boolean allowEmpty ) throws FeedException
    {
        if( hashBased )
            hashItem.setAllowEmpty( allowEmpty );
        else
            vectorItem.setAllowEmpty( allowEmpty );
    }

    /**
     * Parents are unique by equals. The list is created on first use, and the first parent is
     * added without a duplicate check.
     */
    public void addParent( DataItem parent )
    {
        if( parents == null )
        {
            parents = new ArrayList();
        }
        else if( parents.contains( parent ) )
        {
            return;
        }

        parents.add( parent );
    }

    public void clearParents()
    {
        if( parents != null )
            parents.clear();
    }

    public void setValue( String attr, String value ) throws FeedException
    {
        if( hashBased )
            hashItem.setValue( attr, value );
        else
            vectorItem.setValue( attr, value );
    }

    /**
     * null, "*" and "*:*" skip name matching and hand null to the repository's filter.
     */
    public void filterBy( String path ) throws FeedException
    {
        Vector items = null;

        // If a path expression was provided, gather the names of the matching
        // properties.
        if( path != null && !path.equals( "*" ) && !path.equals( "*:*" ) )
            items = matchNames( path, false );

        // And filter the data item.
        if( hashBased )
            hashItem.filter( items );
        else
            vectorItem.filter( items );
    }
    
    public HashMap getAttributeMap() throws FeedException
    {
        if( hashBased )
            return hashItem.getAttributeMap();

        // Attribute maps exist only for hash-based items.
        throw new FeedException( "rsbVectorItem", "The attribute hash is not available for the Vector items." );
    }

    public Vector getValues()
    {
        return hashBased ? hashItem.getValues() : vectorItem.getValues();
    }

    public void addValue( String value ) throws FeedException
    {
        // Appends to whatever Vector getValues returns for the active repository.
        getValues().add( value );
    }

    public void assignValues( Vector values )
    {
        if( hashBased )
            hashItem.setValues( values );
        else
            vectorItem.setValues( values );
    }

    /**
     * Merges only the repository of this item's storage kind. If sourceItem uses the other kind,
     * its field for this kind is null and null is passed. Parents are appended without the
     * duplicate check that addParent applies.
     */
    public void mergeFrom( DataItem sourceItem, boolean includeParents ) throws FeedException
    {
        // Copy/link the data
        if( hashBased )
            hashItem.merge( sourceItem.hashItem );
        else
            vectorItem.merge( sourceItem.vectorItem );

        // Also copy the DataItem's parents if required.
        if( includeParents && sourceItem.parents != null )
        {
            if( parents == null )
                parents = new ArrayList();

            parents.addAll( sourceItem.parents );
        }
    }

    public String getValue( String attrname ) throws FeedException
    {
        return lookupValue( attrname, true );
    }

    public String lookupValue( String attrname, boolean bounded ) throws FeedException
    {
        if( hashBased )
        {
            // A spec that does not parse makes the lookup return null rather than throw.
            AttributeSpec fs = FeedUtils.parseAttributeSpec( attrname, hashItem.isAllowEmpty() );
            if( fs == null )
                return null;
            return resolveValue( fs, bounded );
        }

        return (String) findValueAt( attrname, bounded, -1 );
    }

    /**
     * A pattern spec returns the number of distinct matching names as a string. A plain spec
     * returns the single value. An indexed spec uses a 1-based index, and index -1 returns the
     * value count. For values ["a","b"], index 2 gives "b" and index -1 gives "2".
     */
    public String resolveValue( AttributeSpec fs, boolean bounded ) throws FeedException
    {
        String toReturn = null;
        String out = null;
        if( fs.pattern )
        {
            HashMap collected = new HashMap();
            collectValues( fs, collected, bounded );
            toReturn = collected.size() + "";
        }
        else
        {
            Vector value = findValues( fs.name, bounded );

            if( value != null )
            {
                if( fs.indexed )
                {
                    if( fs.index == -1 )
                    {
                        out = value.size() + "";
                    }
                    else if( value.size() >= fs.index )
                    {
                        out = (String) value.elementAt( fs.index - 1 );
                    }
                }
                else if( value.size() > 1 )
                {
                    // Several values with no index is an error rather than silently picking one.
                    throw new FeedException( "rsb:item", "More than one value is available for the attribute '" + fs.fullName + "'. Please be explicit by using a name of the form attrname#1." );
                }
                else if( value.size() == 1 )
                {
                    out = (String) value.elementAt( 0 );
                }

                toReturn = out;
            }
        }
        return toReturn;
    }

    public String getValueAt( String name, int index ) throws FeedException
    {
        return getIndexedValue( name, true, index );
    }

    /**
     * index is 1-based for callers and shifted to 0-based here, so getValueAt(name, 3) reads
     * position 2. Hash names must be plain: indexed or pattern specs are rejected.
     */
    public String getIndexedValue( String name, boolean level, int index ) throws FeedException
    {
        if( index == 0 )
            throw new FeedException( "rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1." );
        index--;
        Object tempValue = null;
        if( hashBased )
        {
            AttributeSpec fsp = FeedUtils.parseAttributeSpec( name, hashItem.isAllowEmpty() );
            if( fsp == null || fsp.indexed || fsp.pattern )
                throw new FeedException( "rsb:item", "Invalid attribute name: '" + name + "'." );
            name = fsp.name;

            tempValue = findValueAt( name, level, index );
        }
        else
        {
            tempValue = findValueAt( name, level, index );
        }
        return (String) tempValue;

    }

    /**
     * Vector-based only. The index is 0-based. An index out of range returns null. A slot holding
     * a Vector means several values and throws.
     */
    public String getValueByIndex( int index ) throws FeedException
    {
        String toReturn = null;

        if( hashBased )
            throw new FeedException( "rsbHashItem", "Using an index is not applicable for a hashtable based item." );
        else if( index >= 0 && index < vectorItem.getItemValues().size() )
        {
            if( vectorItem.getValueAt( index ) instanceof Vector )
                throw new FeedException( "rsb:item", "More than one value is available for the attribute at index '" + index + "'. Please be explicit by using the getAttr(index, arrayIndex) method." );

            else if( vectorItem.getValueAt( index ) instanceof String )
                toReturn = (String) vectorItem.getValueAt( index );
            else if( vectorItem.getValueAt( index ) == null )
                toReturn = null;
            else
                throw new FeedException( "rsbgetAttrCount", "Object type returned by getValue is not supported:" + vectorItem.getValueAt( index ).getClass().getName() );
        }
        return toReturn;
    }

    public int countValues( String attrname ) throws FeedException
    {
        return countValues( attrname, true );
    }

    /**
     * For an indexed hash name the result is 1 when the index falls within the value count, and
     * otherwise the full count. With 3 values, name#2 gives 1 and name#5 gives 3. Vector names are
     * counted without spec parsing.
     */
    public int countValues( String name, boolean level ) throws FeedException
    {
        int toReturn = 0;
        boolean flag = hashBased ? hashItem.isAllowEmpty() : vectorItem.isAllowEmpty();
        if( hashBased )
        {
            AttributeSpec fsp = FeedUtils.parseAttributeSpec( name, flag );
            if( fsp == null || fsp.pattern )
                throw new FeedException( "rsb:item", "Invalid attribute name: '" + name + "'." );
            name = fsp.name;

            Vector value = findValues( name, level );
            if( value != null )
            {
                if( fsp.indexed && value.size() >= fsp.index )
                {
                    toReturn = 1;
                }
                else
                {
                    toReturn = value.size();
                }
            }
            return toReturn;
        }
        else
        {
            Vector value = findValues( name, level );
            if( value != null )
            {
                toReturn = value.size();
            }
            return toReturn;
        }
    }

    /**
     * Returns the first value of the attribute, or null when it is missing or cannot be read.
     */
    public String getFirstValue( String name, boolean level )
    {
        try
        {
            return (String) findValueAt( name, level, 0 );
        }
        catch( FeedException e )
        {
            return null;
        }
    }

    /**
     * Searches this item first, then parents in list order, and the first non-null result wins.
     * level false stops at this item.
     */
    public Vector findValues( String name, boolean level )
    {
        // Short circuit lookup when already inside a lookup (prevent infinite loop).

        if( _inlookup )
            return null;

        // Set before recursing into parents. The finally block clears it even when a repository
        // call throws, so the item is not left locked out of lookups.
        _inlookup = true;

        try
        {
            Vector res = null;
            if( hashBased )
                res = hashItem.findValues( name );
            else
                res = vectorItem.findValues( name );

            // When the property doesn't exist on the current item, and 'level'
            // is true, recurse over the linked item until it is found.

            if( res == null && level && parents != null )
            {
                for( int i = 0; i < parents.size(); i++ )
                {
                    res = ((DataItem) parents.get( i )).findValues( name, level );
                    if( res != null )
                        break;
                }
            }

            return res;
        }
        finally
        {
            _inlookup = false;
        }
    }

    /**
     * Same parent walk and re-entry guard as findValues, for a single value at a 0-based index. -1
     * is passed through unchanged.
     */
    public Object findValueAt( String name, boolean level, int index ) throws FeedException
    {
        Object res = null;
        // Short circuit lookup when already inside a lookup (prevent infinite loop).

        if( _inlookup )
            return null;

        _inlookup = true;

        try
        {
            if( hashBased )
                res = hashItem.findValueAt( name, index );
            else
                res = vectorItem.findValueAt( name, index );

            // When the property doesn't exist on the current item, and 'level'
            // is true, recurse over the linked item until it is found.

            if( res == null && level && parents != null )
            {
                for( int i = 0; i < parents.size(); i++ )
                {
                    res = ((DataItem) parents.get( i )).findValueAt( name, level, index );
                    if( res != null )
                        break;
                }
            }
            return res;
        }
        finally
        {
            _inlookup = false;
        }
    }

    public ArrayList getParents()
    {
        if( parents == null )
            parents = new ArrayList();
        return parents;
    }

    public Vector matchNames( String path )
    {
        return matchNames( path, true );
    }

    /**
     * Unlike findValues, every parent is visited when bounded, and all matches accumulate in one
     * map.
     */
    private void collectValues( AttributeSpec spec, HashMap collected, boolean bounded )
    {
        if( _inlookup )
            return;

        _inlookup = true;

        try
        {
            if( hashBased )
                hashItem.collectValues( spec, collected, bounded );
            else
                vectorItem.collectValues( spec, collected, bounded );

            if( bounded && parents != null )
            {
                for( int i = 0; i < parents.size(); i++ )
                {
                    ((DataItem) parents.get( i )).collectValues( spec, collected, bounded );
                }
            }

        }
        finally
        {
            _inlookup = false;
        }
    }

    public Vector matchNames( String path, boolean bounded )
    {
        // A null path means every name.
        if( path == null )
            path = "*:*";

        HashMap collected = new HashMap();

        AttributeSpec as = FeedUtils.parseAttributeSpec( path, hashBased ? hashItem.isAllowEmpty() : vectorItem.isAllowEmpty() );
        // A path that does not parse matches nothing rather than throwing.
        if( as == null )
            return new Vector();

        collectValues( as, collected, bounded );

        Vector toret = new Vector();
        Enumeration en = Collections.enumeration( collected.keySet() );
        while( en.hasMoreElements() )
        {
            toret.add( en.nextElement() );
        }
        return toret;
    }

    /**
     * Returns false instead of throwing when the repository rejects the set.
     */
    public boolean trySetAttribute( String name, String value )
    {
        try
        {
            return setAttributeInternal( name, value, -1, true );
        }
        catch( FeedException e )
        {
            return false;
        }
    }

    public void setAttribute( String name, String value ) throws FeedException
    {
        setAttributeInternal( name, value, -1, false );
    }

    public void setAttributeAt( String name, String value, int index ) throws FeedException
    {
        setAttributeInternal( name, value, index, false );
    }

    private boolean setAttributeInternal( String name, String value, int index, boolean returnNoMatch ) throws FeedException
    {
        if( hashBased )
            return hashItem.setAttribute( name, value, returnNoMatch );
        else
            return vectorItem.setAttribute( name, value, index, returnNoMatch );
    }

    public void putAttribute( String name, String value )
    {
        if( hashBased )
            hashItem.putAttribute( name, value );
        else
            vectorItem.putAttribute( name, value, -1 );
    }

    /**
     * Does nothing for vector-based items.
     */
    public void updateAttribute( String attrname, String value )
    {
        if( hashBased )
            hashItem.putAttribute( attrname, value );
    }

    public void setValuesFor( String attr, Vector values )
    {
        if( hashBased )
            hashItem.setValuesFor( attr, values );
        else
            vectorItem.setValuesFor( attr, values );
    }

    @Override
    public String toString()
    {
        return hashBased ? hashItem.toString() : vectorItem.toString();
    }

    //switches between hash and vector storage; the data is reset when the storage type changes
    public void setVectorBased( boolean vectorBased )
    {
        if( hashBased != !vectorBased )
        {
            hashBased = !vectorBased;
            if( hashBased )
            {
                hashItem = new HashItem( false );
                vectorItem = null;
            }
            else
            {
                hashItem = null;
                vectorItem = new VectorItem( false );
            }
        }
    }

    //vector based only
    public HashMap getKeyIndex() throws FeedException
    {
        if( hashBased )
            throw new FeedException( "rsbHashItem", "Getting key index is not applicable for a hashtable based item." );
        return vectorItem.getKeyIndex();
    }

    //vector based only
    public void setKeyIndex( HashMap keyIndex ) throws FeedException
    {
        if( hashBased )
            throw new FeedException( "rsbHashItem", "Setting key index is not applicable for a hashtable based item." );
        vectorItem.setKeyIndex( keyIndex );
    }

    public boolean isVectorBased()
    {
        return !hashBased;
    }

    //vector based only
    public Vector getItemValues() throws FeedException
    {
        if( hashBased )
            throw new FeedException( "rsbHashItem", "Getting values is not applicable for a hashtable based item." );
        return vectorItem.getItemValues();
    }

    //vector based only
    public void setItemValues( Vector itemValues ) throws FeedException
    {
        if( hashBased )
            throw new FeedException( "rsbHashItem", "Setting values is not applicable for a hashtable based item." );
        vectorItem.setItemValues( itemValues );
    }

    public boolean isHashBased()
    {
        return hashBased;
    }

    public String getAttribute( String key )
    {
        String value = null; 
        // Keys are normalized on every access, so lookups must use the same normalization as
        // addAttribute. A key that does not normalize returns null.
        if( (key = ConfigUtil.normalize( key )) == null )
            return null;
        if( attributes == null )
            return null;
        value = (String) attributes.get( key );
        return value;
    }
    
    public HashMap getAttributes() 
    {
        if( attributes == null )
           attributes = new HashMap();
        return attributes;
    }
    
    public void addAttribute( String key, String value )
    {
        String normKey; 
        
        // Empty keys or values are never stored, so callers cannot use this to clear an entry.
        if( ConfigUtil.isEmpty( key ) || ConfigUtil.isEmpty( value ))
            return; 
         
        if ( (normKey = ConfigUtil.normalize( key )) == null ) 
            return; 
        
        if( attributes == null )
            attributes = new HashMap();        
        attributes.put( normKey, value );        
    }
    
    public void removeAttribute( String key, String value ) throws FeedException 
    {
        String stored; 
        String normKey; 
        
        if( attributes == null || ConfigUtil.isEmpty( key ) || ConfigUtil.isEmpty( value ))
            return; 

        if ( (normKey = ConfigUtil.normalize( key )) == null ) 
            return; 
        
        stored = (String) attributes.get( normKey );
        // Removes the entry only when the stored value equals value. A different value leaves it
        // in place.
        if( stored != null && stored.equals( value ) ) 
            attributes.remove( normKey ); 
    }
}
