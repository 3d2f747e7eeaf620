/*
 * Declares what can be done with one item's fields. A named field may hold several values, reached
 * by index, and values can also be reached by position. An item carries an indexed flag, and whole
 * items can be copied through attribute maps and value vectors. Only the signatures are defined
 * here, so all behaviour belongs to the implementations.
 */
package ValnoTro;

import java.util.HashMap;
import java.util.Vector;

/**
 * Reads and writes the fields of one item (a row).
 */
public interface ItemAccessor {
	void addField(String key, String value) throws FeedException;

	void copyFrom(ItemAccessor other) throws FeedException;

	String getValue(String key) throws FeedException;

	String getIndexedValue(String key, int index) throws FeedException;

	String getItemValue(int index) throws FeedException;

	int getValueCount(String key) throws FeedException;

	String[] getFieldNames();

	String[] listFieldNames(String key);

	void setField(String key, String value) throws FeedException;

	void setIndexedField(String key, String value, int index) throws FeedException;

	void setItemFlag(boolean isIndexed);

	boolean isIndexed();

	HashMap getAttributes() throws FeedException;

	void setAttributes(HashMap nameValues) throws FeedException;

	Vector getFieldValues() throws FeedException;

	void setFieldValues(Vector fieldValues) throws FeedException;
}
