package ValnoTro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Wrapper class that can be used to read values from data items. This class can also be used to build xml items.
 */
public class RssItemAdapter implements ItemAccessor {
	/** The prefix to be appended to attribute names */
	private String prefix = null;

	/** The prefix with colon to be appended to attribute names */
	private String prefixWithColon = null;

	/** The data item to be used to read xml data stored in data fields */
	private DataItem item;

	/** Whether or not this item is writable */
	private boolean writable = false;

	/** Whether or not to cache the results for the read operations */
	private boolean cacheReads = true;

	/**
	 * Creates a new instance of RssItemAdapter.
	 * 
	 * @param item
	 *            the item to be wrapped by this object
	 */
	public RssItemAdapter(DataItem item) {
		// Read-only by default; every write method throws ReadOnlyException until
		// setWritable(true).
		this.item = item;
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param item
	 *            the data item backing this adapter
	 * @param writable
	 *            whether the item is writable
	 */
	public RssItemAdapter(DataItem item, boolean writable) {
		this.item = item;
		this.writable = writable;
	}

	/**
	 * Sets whether or not to cache the results of the read operations.
	 * 
	 * @param caching
	 *            {@code true} to cache reads, {@code false} otherwise
	 */
	public void setCacheReads(boolean caching) {
		this.cacheReads = caching;
	}

	/**
	 * Appends a field with the given name to the item.
	 * 
	 * @param key
	 *            the name of the field to append
	 * @param value
	 *            the value of the field
	 * @throws FeedException
	 *             if the item is read-only
	 */
	@Override
	public void addField(String key, String value) throws FeedException {
		if (!writable) {
			throw new ReadOnlyException();
		}

		// Keys that already contain a colon keep their own prefix and others get the adapter
		// prefix. For example, prefix "dc" turns "title" into "dc:title".
		if ((prefix != null) && (key.indexOf(':') == -1)) {
			key = prefixWithColon + key;
		}

		item.setValue(key, value);
	}

	/**
	 * Removes the specified field from the item.
	 * 
	 * @param key
	 *            the name of the field to remove
	 * @throws FeedException
	 *             if the item is read-only
	 */
	public void removeField(String key) throws FeedException {
		// The key is passed to filterBy as given; unlike the setters, no prefix is applied.
		if (!writable) {
			throw new ReadOnlyException();
		}

		item.filterBy(key);
	}

	/**
	 * Copies the values from the given item accessor into this item.
	 * 
	 * @param other
	 *            the accessor to copy the field values from
	 * @throws FeedException
	 *             if the item is read-only or the given accessor is not a compatible item
	 */
	@Override
	public void copyFrom(ItemAccessor other) throws FeedException {
		DataItem source = null;

		// The writable check runs before the type check, so a read-only adapter always throws
		// ReadOnlyException.
		if (!writable) {
			throw new ReadOnlyException();
		}

		if (other instanceof RssItemAdapter) {
			source = ((RssItemAdapter) other).getItem();

			if (source.isVectorBased() ^ isIndexed()) {
				throw new FeedException("rsb:item", "You can only copy from similar items.");
			}

			// Vector-based items take the source's key index and values. The source's parents are
			// appended unless both items already share one parent list.
			if (source.isVectorBased()) {
				item.setKeyIndex(source.getKeyIndex());
				item.setItemValues(source.getItemValues());
				ArrayList targetParents = item.getParents();
				ArrayList sourceParents = source.getParents();

				if (targetParents != sourceParents) {
					for (int i = 0; i < sourceParents.size(); i++) {
						targetParents.add((DataItem) sourceParents.get(i));
					}
				}
			} else {
				item.mergeFrom(source, true);
			}
		} else {
			throw new FeedException("rsb:item", "The item specified to copy the values from is not an Examplesoft item.");
		}
	}

	/**
	 * Returns the value of the field with the specified key. If more than one value exists, this method returns the first value.
	 * 
	 * @param key
	 *            the name of the field to return
	 * @return the value of the field
	 * @throws FeedException
	 *             if the value cannot be read
	 */
	@Override
	public String getValue(String key) throws FeedException {
		// Reads pass cacheReads to the item; it defaults to true.
		return item.lookupValue(key, this.cacheReads);
	}

	/**
	 * Returns the value of the field with the specified key at the specified index. The index is used when there is more than one value for the specified field name.
	 * <p>
	 * If <code>index == 0</code>, the first value is returned. The following values are named <code>key#2</code>, <code>key#3</code> and so on.
	 * 
	 * @param key
	 *            the name of the field to return
	 * @param index
	 *            the index of the value
	 * @return the value of the field
	 * @throws FeedException
	 *             if the value cannot be read
	 */
	@Override
	public String getIndexedValue(String key, int index) throws FeedException {
		// The index is zero-based here and passed one higher, so index 1 reads the value named
		// key#2.
		return item.getIndexedValue(key, this.cacheReads, index + 1);
	}

	/**
	 * Returns the value of the field at the specified index.
	 * 
	 * @param index
	 *            the index of the field to return
	 * @return the value of the field
	 * @throws FeedException
	 *             if the value cannot be read
	 */
	@Override
	public String getItemValue(int index) throws FeedException {
		return item.getValueByIndex(index);
	}

	/**
	 * Returns the number of values for the specified field name in the data item.
	 * 
	 * @param key
	 *            the name of the field to return the count of
	 * @return the number values for the given field name in the item
	 * @throws FeedException
	 *             if the values cannot be counted
	 */
	@Override
	public int getValueCount(String key) throws FeedException {
		return item.countValues(key, this.cacheReads);
	}

	/**
	 * Returns the inner data item.
	 * 
	 * @return the inner data item
	 */
	public DataItem getItem() {
		return item;
	}

	/**
	 * Returns whether or not this object is writable.
	 * 
	 * @return {@code true} if writable, {@code false} otherwise
	 */
	public boolean isWritable() {
		return writable;
	}

	/**
	 * Returns all the field names in the data item.
	 * 
	 * @return the field names in the item
	 */
	@Override
	public String[] getFieldNames() {
		return listFieldNames(null);
	}

	/**
	 * Returns all the field names in the data item that start with the specified prefix.
	 * 
	 * @param key
	 *            the prefix to use to filter the field names
	 * @return the field names in the item that match the filter
	 */
	@Override
	public String[] listFieldNames(String key) {
		// A null key lists every field name, which is how getFieldNames calls it.
		Vector names = item.matchNames(key, this.cacheReads);
		String[] result = new String[names.size()];

		// The names are copied into a new array, so changing the returned array does not touch the
		// vector.
		for (int i = 0; i < names.size(); i++) {
			result[i] = (String) names.elementAt(i);
		}

		return result;
	}

	/**
	 * Creates or resets the field with the specified key to the given value.
	 * 
	 * @param key
	 *            the name of the field to create or reset
	 * @param value
	 *            the new value of the field
	 * @throws FeedException
	 *             if the item is read-only
	 */
	@Override
	public void setField(String key, String value) throws FeedException {
		if (!writable) {
			throw new ReadOnlyException();
		}

		if ((prefix != null) && (key.indexOf(':') == -1)) {
			key = prefixWithColon + key;
		}

		item.setAttribute(key, value);
	}

	/**
	 * Creates or resets the field with the specified key to the given value at the specified index in a field array.
	 * 
	 * @param key
	 *            the name of the field to create or reset
	 * @param value
	 *            the new value of the field
	 * @param index
	 *            the index of the field to create or reset
	 * @throws FeedException
	 *             if the item is read-only
	 */
	@Override
	public void setIndexedField(String key, String value, int index) throws FeedException {
		if (!writable) {
			throw new ReadOnlyException();
		}

		if ((prefix != null) && (key.indexOf(':') == -1)) {
			key = prefixWithColon + key;
		}

		// Non-vector items store the value under key#(index+1), so index 0 writes key#1 and index
		// 2 writes key#3.
		if (item.isVectorBased()) {
			item.setAttributeAt(key, value, index);
		} else {
			item.setAttribute(key + "#" + (index + 1), value);
		}
	}

	/**
	 * Associates a prefix to the attribute names.
	 * 
	 * @param prefix
	 *            the prefix to be used in generating the names of the attributes
	 */
	public void setPrefix(String prefix) {
		// A null prefix is ignored and leaves any earlier prefix in force. The colon form is kept
		// in step for the setters.
		if (prefix != null) {
			this.prefix = prefix;
			this.prefixWithColon = prefix + ":";
		}
	}

	/**
	 * Set whether or not this object is writable.
	 * 
	 * @param writable
	 *            {@code true} if writable, {@code false} otherwise
	 */
	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	/**
	 * Returns a string containing the HTML representation of this object. All fields will be displayed including the multiple-valued ones.
	 * 
	 * @return a HTML representation of this object
	 */
	@Override
	public String toString() {
		String result = "<table>";
		String[] fieldNames = getFieldNames();

		// Multi-valued fields appear as name#1, name#2 and so on, while single values keep the
		// plain name. A failure on one field silently drops its remaining rows and moves on.
		for (int i = 0; i < fieldNames.length; i++) {
			try {
				int valueCount = getValueCount(fieldNames[i]);

				for (int j = 0; j < valueCount; j++) {
					String name = fieldNames[i];

					if (valueCount > 1) {
						name = name + "#" + (j + 1);
					}

					String value = getIndexedValue(fieldNames[i], j);

					result += "<tr>";
					result += "<td>" + name + "</td>";
					result += "<td>" + value + "</td>";
					result += "</tr>";
				}
			} catch (Exception e) {
			}
		}

		result += "</table>";
		return result;
	}

	/**
	 * Sets whether or not the item should build an index of the name/value pairs stored in the item.
	 * 
	 * @param isIndexed
	 *            if {@code true} , it specifies to build an index , otherwise no index is built
	 * @see DataItem#setVectorBased(boolean)
	 */
	@Override
	public void setItemFlag(boolean isIndexed) {
		// The flag is passed to setVectorBased as given.
		item.setVectorBased(isIndexed);
	}

	/**
	 * Returns {@code true} if the underlying data item is indexed, otherwise returns {@code false} .
	 * 
	 * @return {@code true} if the underlying data item is indexed
	 * @see DataItem#isVectorBased()
	 */
	@Override
	public boolean isIndexed() {
		return item.isVectorBased();
	}

	/**
	 * Returns all the item attributes as an HashMap instance. The name and value for each field are key and value pairs in the returned hashmap.
	 * 
	 * @return all the item attributes in an HashMap instance
	 * @throws FeedException
	 *             if the attributes cannot be read
	 */
	@Override
	public HashMap getAttributes() throws FeedException {
		return item.getKeyIndex();
	}

	/**
	 * Sets a list of data attributes in the underlying data item.
	 * 
	 * @param nameValues
	 *            the list of name/values of attributes to set in the underlying data item
	 * @throws FeedException
	 *             if the attributes cannot be set
	 * @see DataItem#setKeyIndex(java.util.HashMap)
	 */
	@Override
	public void setAttributes(HashMap nameValues) throws FeedException {
		item.setKeyIndex(nameValues);
	}

	/**
	 * Returns the list of attributes in the underlying data item.
	 * 
	 * @return the list of attributes in the underlying data item
	 * @throws FeedException
	 *             if the attributes cannot be read
	 * @see DataItem#getItemValues()
	 */
	@Override
	public Vector getFieldValues() throws FeedException {
		return item.getItemValues();
	}

	/**
	 * Sets a list of data attributes in the underlying data item.
	 * 
	 * @param fieldValues
	 *            a list of attributes to be set in the underlying data item
	 * @throws FeedException
	 *             if the attributes cannot be set
	 * @see DataItem#setItemValues(java.util.Vector)
	 */
	@Override
	public void setFieldValues(Vector fieldValues) throws FeedException {
		item.setItemValues(fieldValues);
	}
}
