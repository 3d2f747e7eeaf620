package ValnoTro;

public class RowSet extends ExpressionHolder {
    
    /**
     * Construct a RowSet.
     * 
     * @param feedback the owning node.
     * @param rows the list of rows.
     */
    public RowSet (SqlStatement feedback, ParameterList<Expression> rows) {
        // The rows list is passed straight to ExpressionHolder; RowSet adds no state.
        super(feedback, rows);
    }
}
