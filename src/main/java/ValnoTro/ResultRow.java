/*
 * Wraps one row's values in an array that is stored and returned by reference, so changes made
 * through getValues show in the row.
 */
package ValnoTro;

/**
 * One row of a result, or the column names when it describes a result.
 */
public class ResultRow {
    private final Object[] values;

    public ResultRow(Object[] values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
