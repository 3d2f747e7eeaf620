/*
 * Holds the state of one operation call: the calling script's inputs, a single reusable accessor
 * that setOutput fills, and the vector that emit copies each row into. An operation sets the
 * outputs of a row, calls emit, and then sets the next row's outputs on the same accessor. For
 * that reason emit must copy the accessor's content rather than share it.
 */
package ValnoTro;

import java.util.Vector;

/**
 * What an operation works in: the inputs of the script that called it, the accessor it fills with
 * each row, and the rows it emits (kept only when the call pushes them).
 */
public class Session {
    private final DataItem inputs;
    /**
     * One accessor serves every row; a field set for one row stays unless it is overwritten before
     * the next emit.
     */
    private final ItemAccessor accessor = new RssItemAdapter(new DataItem(), true);
    private final Vector<ItemAccessor> rows;
    private final FeedSchema schema;

    /**
     * @param rows where emitted rows go, or null to drop them
     * @param schema the script that calls the operation
     */
    public Session(DataItem inputs, Vector<ItemAccessor> rows, FeedSchema schema) {
        this.inputs = inputs;
        this.rows = rows;
        this.schema = schema;
    }

    /**
     * The script the session's operation was called from.
     */
    public FeedSchema getSchema() {
        return schema;
    }

    public String getInput(String name) {
        return inputs.getFirstValue(name, true);
    }

    public ItemAccessor getAccessor() {
        return accessor;
    }

    /**
     * A new writable accessor on an item of its own.
     */
    public ItemAccessor newAccessor() {
        return new RssItemAdapter(new DataItem(), true);
    }

    /**
     * Sets a field of the accessor's row.
     */
    public void setOutput(String name, String value) throws FeedException {
        accessor.setField(name, value);
    }

    /**
     * Emits the accessor's row: a copy of its fields goes to the rows.
     */
    public void emit() throws FeedException {
        if (rows == null) {
            return;
        }
        RssItemAdapter row = new RssItemAdapter(new DataItem(), true);
        // An indexed accessor is copied through its attributes and a new vector of its field
        // values, so later setOutput calls do not change the emitted row.
        if (accessor.isIndexed()) {
            row.setItemFlag(true);
            row.setAttributes(accessor.getAttributes());
            row.setFieldValues(new Vector(accessor.getFieldValues()));
        } else {
            // Otherwise the accessor's item fields are merged into the new row's empty item.
            row.getItem().mergeFrom(((RssItemAdapter) accessor).getItem(), false);
        }
        rows.add(row);
    }

    /**
     * An input that is an object rather than text, such as the OutputStream given as
     * stream:FileStream; null when the script has no such input.
     */
    public Object getInputObject(String name) throws FeedException {
        // Reads the value at index 0 of the named input, without converting it to text.
        return inputs.findValueAt(name, true, 0);
    }
}
