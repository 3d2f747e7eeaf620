/*
 * Base of the expression nodes that evaluate against a row lookup, and home of the comparison
 * rules they share. evaluate gives a node's raw value, test narrows it to a three-valued Boolean,
 * and matches turns unknown into false for filtering. Nodes link upward through a parent field,
 * which copyOf resets after cloning. compareValues tries a numeric comparison first, then
 * datetime, then boolean, and falls back to text.
 */
package ValnoTro;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.function.Function;

/**
 * A scalar node of a statement: a comparison, AND/OR/NOT, a column, a value or a function call.
 * Evaluated against a row, a lookup from column name to value, it gives the node's value; a
 * condition's value is TRUE, FALSE or null (unknown).
 */
public abstract class Condition extends Expression {
  private Condition parent;

  /**
   * The node that holds this one, or null at the top of a WHERE tree.
   */
  public Condition getParent() {
    return parent;
  }

  void setParent(Condition parent) {
    this.parent = parent;
  }

  /**
   * The value of this node for the row. The row looks a column's value up by its name; the lookup
   * decides on case (the engine's is case-insensitive).
   */
  public abstract Object evaluate(Function<String, Object> row) throws FeedException;

  /**
   * TRUE, FALSE, or null when the outcome is unknown (a NULL was compared).
   */
  public Boolean test(Function<String, Object> row) throws FeedException {
    // A non-Boolean value is read as text: "true" or "false" in any case gives that value and
    // anything else gives false, so the number 1 tests as FALSE, not unknown.
    Object value = evaluate(row);
    if (value == null || value instanceof Boolean) return (Boolean) value;
    return ConfigUtil.parseBoolean(String.valueOf(value), false);
  }

  /**
   * True only when the condition holds for the row, as a WHERE clause keeps it.
   */
  public boolean matches(Function<String, Object> row) throws FeedException {
    // Both null (unknown) and FALSE reject the row.
    return Boolean.TRUE.equals(test(row));
  }

  /**
   * A copy of the node whose parent is the given copy of its holder.
   */
  static Condition copyOf(Condition node, Condition parent) {
    if (node == null) return null;
    // The clone still points at the original's parent until the next line replaces it, which keeps
    // the copy from linking back into the original tree.
    Condition copy = (Condition) node.clone();
    copy.parent = parent;
    return copy;
  }

  /**
   * Compares two non-null values: numbers as numbers, datetimes as instants, booleans as
   * booleans and anything else as case-sensitive text. A string compared with a number or a
   * datetime is read as one when it can be, else both are compared as text.
   */
  static int compareValues(Object a, Object b) {
    // A Number on either side sends both through BigDecimal. For example, 10 against "9.5" gives
    // 1, while text order would put "10" first.
    if (a instanceof Number || b instanceof Number) {
      BigDecimal x = toDecimal(a);
      BigDecimal y = toDecimal(b);
      // BigDecimal.compareTo ignores scale, so 2 and 2.0 compare equal. When either side fails to
      // parse, the later checks get their turn.
      if (x != null && y != null) return x.compareTo(y);
    }
    // A datetime on either side tries both as instants; a string side is parsed as ISO text, and
    // one without an offset is read as UTC.
    if (isDateTime(a) || isDateTime(b)) {
      Instant x = toInstant(a);
      Instant y = toInstant(b);
      if (x != null && y != null) return x.compareTo(y);
    }
    if (a instanceof Boolean || b instanceof Boolean) {
      // Booleans compare only when both sides read as true or false after trimming and lowering;
      // false sorts before true.
      String x = toText(a).trim().toLowerCase();
      String y = toText(b).trim().toLowerCase();
      if (x.matches("true|false") && y.matches("true|false")) return Boolean.compare(x.equals("true"), y.equals("true"));
    }
    // Fallback is String.compareTo, which is case-sensitive by UTF-16 code unit, so "B" sorts
    // before "a".
    return toText(a).compareTo(toText(b));
  }

  /**
   * ORDER BY order: a NULL comes before every value.
   */
  static int compareForOrder(Object a, Object b) {
    // Nulls come first: null against 5 gives -1, 5 against null gives 1, and two nulls give 0.
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    return compareValues(a, b);
  }

  static String toText(Object value) {
    return ConfigUtil.stringOf(value);
  }

  private static BigDecimal toDecimal(Object value) {
    if (value instanceof BigDecimal) return (BigDecimal) value;
    // A Float is widened to double first, so 0.1f becomes 0.10000000149011612, while a Double goes
    // through its shortest decimal text.
    if (value instanceof Double || value instanceof Float) return BigDecimal.valueOf(((Number) value).doubleValue());
    // Any other Number is taken through longValue, which drops a fraction.
    if (value instanceof Number) return BigDecimal.valueOf(((Number) value).longValue());
    // Anything else is parsed from its trimmed text, and a byte[] is decoded as UTF-8 first. A
    // parse failure gives null, so the caller moves on to the next kind.
    try {
      return new BigDecimal(toText(value).trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  private static boolean isDateTime(Object value) {
    return value instanceof java.util.Date || value instanceof TemporalAccessor;
  }

  private static Instant toInstant(Object value) {
    // Timestamp's own toInstant keeps its nanoseconds.
    if (value instanceof java.sql.Timestamp) return ((java.sql.Timestamp) value).toInstant();
    // java.sql.Date and Time do not convert with toInstant.
    if (value instanceof java.util.Date) return Instant.ofEpochMilli(((java.util.Date) value).getTime());
    // Only temporals carrying an instant convert directly. A LocalDate or LocalDateTime falls
    // through to the text parse below and is read as UTC.
    if (value instanceof TemporalAccessor && ((TemporalAccessor) value).isSupported(ChronoField.INSTANT_SECONDS)) {
      return Instant.from((TemporalAccessor) value);
    }
    try {
      // With throwOnError set, unparseable text raises FeedException, which is caught here to give
      // null.
      return DateValue.parse(toText(value), false, true).toInstant();
    }
    catch (FeedException e) {
      return null;
    }
  }
}
