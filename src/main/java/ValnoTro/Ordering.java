/*
 * Holds one ORDER BY term and compares two rows under that term, or under a list of terms, so that
 * rows can be sorted in memory by the query's ordering. Each row is given as a function from
 * column name to value. The expression is evaluated against both rows, and
 * Condition.compareForOrder compares the two results. For a descending term the sign of that
 * result is flipped.
 */
package ValnoTro;

import java.util.List;
import java.util.function.Function;

/**
 * One ORDER BY term: an expression and its direction. NULL sorts first ascending.
 */
public class Ordering extends QueryElement {
  private Condition expression;
  private final SortDirection direction;

  public Ordering(Condition expression, SortDirection direction) {
    this.expression = expression;
    this.direction = direction;
  }

  public Condition getExpression() {
    return expression;
  }

  public SortDirection getDirection() {
    return direction;
  }

  /**
   * The column sorted on, or null when the term is not a column.
   */
  public String getColumnName() {
    return expression instanceof ColumnReference ? ((ColumnReference) expression).getName() : null;
  }

  /**
   * Negative when row a comes before row b under this term, 0 when the term does not order them.
   */
  public int compare(Function<String, Object> a, Function<String, Object> b) throws FeedException {
    int c = Condition.compareForOrder(expression.evaluate(a), expression.evaluate(b));
    // Negating turns ascending into descending: if compareForOrder gives -1 because a's value is
    // smaller, a Desc term returns 1 and a sorts after b.
    return direction == SortDirection.Desc ? -c : c;
  }

  /**
   * The order of two rows under all terms: the first term that orders them decides.
   */
  public static int compare(List<Ordering> orderings, Function<String, Object> a, Function<String, Object> b) throws FeedException {
    for (Ordering ordering : orderings) {
      int c = ordering.compare(a, b);
      // A tie falls through to the next term; with an empty list every pair ties and 0 is
      // returned.
      if (c != 0) return c;
    }
    return 0;
  }

  @Override
  public Object clone() {
    Ordering copy = (Ordering) super.clone();
    // The expression is copied as well, so changing the copy's expression does not reach this
    // term; the final direction is carried over by the shallow copy.
    copy.expression = (Condition) expression.clone();
    return copy;
  }
}
