package ValnoTro;

public class RowSet extends ExpressionHolder {
    
    /**
     * Construct a RowSet.
     * 
     * @param parent the owning node.
     * @param rows the list of rows.
     */
    public RowSet (SqlStatement parent, ParameterList<Expression> rows) {
        // The rows list is passed straight to ExpressionHolder; RowSet adds no state.
        super(parent, rows);
    }
}
