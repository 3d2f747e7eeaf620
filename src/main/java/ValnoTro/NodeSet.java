/*
 * Wraps an array of ColumnNode with a count and positional access. The array is held as given, not
 * copied, and getColumn throws for an index outside it.
 */
package ValnoTro;

/**
 * The columns and parameters of a table script, in script order.
 */
public class NodeSet {
    private final ColumnNode[] columns;

    public NodeSet(ColumnNode[] columns) {
        this.columns = columns;
    }

    public ColumnNode[] getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public ColumnNode getColumn(int index) {
        return columns[index];
    }
}
