/*
 * Narrows BinaryExpression to a column on the left, which lets BaseQueryBuilder find the filtered
 * column.
 */
package ValnoTro;

/**
 * A comparison whose left side is a column: "Name = 'x'", "Id IN (1, 2)", "CreatedAt >= ?".
 */
public class ColumnScalar extends BinaryExpression {

  public ColumnScalar(ColumnReference column, Operator operator, Condition right) {
    super(column, operator, right);
  }

  public ColumnScalar(ColumnReference column, ParameterList<Condition> values) {
    super(column, values);
  }

  public String getColumnName() {
    // The constructors accept only a ColumnReference on the left, which this cast relies on.
    return ((ColumnReference) getLeft()).getName();
  }
}
