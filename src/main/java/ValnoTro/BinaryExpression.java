package ValnoTro;

import java.util.function.Function;

/**
 * A comparison: left operator right, "left IN (values)", "left LIKE pattern" or "left IS NULL".
 * Comparing with NULL gives unknown (null).
 */
public class BinaryExpression extends Condition {
  private Condition left;
  private final Operator operator;
  private Condition right;
  private ParameterList<Condition> values;

  public BinaryExpression(Condition left, Operator operator, Condition right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
    left.setParent(this);
    if (right != null) right.setParent(this);
  }

  /**
   * An IN comparison with its list of values.
   */
  public BinaryExpression(Condition left, ParameterList<Condition> values) {
    this(left, Operator.IN, null);
    this.values = values;
    for (Condition value : values) {
      value.setParent(this);
    }
  }

  public Condition getLeft() {
    return left;
  }

  /**
   * The right operand; null for IN and IS NULL.
   */
  public Condition getRight() {
    return right;
  }

  public Operator getOperator() {
    return operator;
  }

  /**
   * The values of an IN list; null for the other operators.
   */
  public ParameterList<Condition> getValues() {
    return values;
  }

  @Override
  public Object evaluate(Function<String, Object> row) throws FeedException {
    Object value = left.evaluate(row);
    if (operator == Operator.IS_NULL) return Boolean.valueOf(value == null);
    if (value == null) return null;
    if (operator == Operator.IN) {
      boolean unknown = false;
      for (Condition item : values) {
        Object other = item.evaluate(row);
        if (other == null) unknown = true;
        else if (compareValues(value, other) == 0) return Boolean.TRUE;
      }
      return unknown ? null : Boolean.FALSE;
    }
    Object other = right.evaluate(row);
    if (other == null) return null;
    if (operator == Operator.LIKE) return Boolean.valueOf(like(toText(value), toText(other)));
    int c = compareValues(value, other);
    switch (operator) {
      case EQUAL: return Boolean.valueOf(c == 0);
      case NOT_EQUAL: return Boolean.valueOf(c != 0);
      case SMALLER: return Boolean.valueOf(c < 0);
      case SMALLER_EQUAL: return Boolean.valueOf(c <= 0);
      case BIGGER: return Boolean.valueOf(c > 0);
      default: return Boolean.valueOf(c >= 0);
    }
  }

  /**
   * SQL LIKE, case-sensitive: % matches any run of characters (line breaks too), _ one character.
   */
  static boolean like(String text, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '%') regex.append(".*");
      else if (c == '_') regex.append('.');
      else if (Character.isLetterOrDigit(c)) regex.append(c);
      else regex.append('\\').append(c);
    }
    return new PatternWrapper(regex.toString(), 0x01).matcher(text).matches();
  }

  @Override
  public void accept(Visitor visitor) throws Exception {
    visitor.visit(this);
    left.accept(visitor);
    if (right != null) right.accept(visitor);
    if (values != null) {
      for (Condition value : values) {
        value.accept(visitor);
      }
    }
  }

  @Override
  public Object clone() {
    BinaryExpression copy = (BinaryExpression) super.clone();
    copy.left = copyOf(left, copy);
    copy.right = copyOf(right, copy);
    if (values != null) {
      copy.values = new ParameterList<Condition>();
      for (Condition value : values) {
        copy.values.add(copyOf(value, copy));
      }
    }
    return copy;
  }
}
