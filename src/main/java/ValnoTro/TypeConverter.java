/*
 * Turns column text into typed values, and typed values back into text, for the engine. The static
 * parse and toText entry points each build a fresh converter wrapped in a ValueMapper, so calls
 * share no state. The converter's only state is the lowercased type name fixed in its constructor.
 */
package ValnoTro;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * The driver's typed values: text as a column's xs:type reads it (string, datetime as a Timestamp,
 * long, int, bool, decimal), and a value back as text (a datetime as an ISO-8601 instant). The
 * engine reaches it through a ValueMapper; mode and options mean nothing to these types.
 */
public final class TypeConverter implements Converter {
  private final String type;

  private TypeConverter(String type) {
    // A null type falls back to "string", which convert returns unchanged. Lowercasing lets
    // "DateTime" and "datetime" pick the same case.
    this.type = type == null ? "string" : type.toLowerCase();
  }

  private static ValueMapper mapper(String type) {
    TypeConverter converter = new TypeConverter(type);
    return new ValueMapper(converter, converter, converter, 0, 0);
  }

  /**
   * A value of the column's xs:type from its text; null stays null.
   */
  public static Object parse(String value, String type) throws FeedException {
    return mapper(type).parse(value);
  }

  /**
   * A value's text; null stays null.
   */
  public static String toText(Object value) {
    // Formatting does not depend on the type, so a converter made for a null type serves every
    // value.
    return mapper(null).format(value);
  }

  public String format(Object value) {
    if (value instanceof Timestamp) {
      return ((Timestamp) value).toInstant().toString();
    }
    return value == null ? null : value.toString();
  }

  public Object convert(String value, int mode, int options) throws FeedException {
    if (value == null) {
      return null;
    }
    try {
      switch (type) {
      case "datetime":
      case "date":
        return Timestamp.from(DateValue.parse(value, false, true).toInstant());
      case "long":
        // Number text is trimmed first, so " 42 " gives 42, but the default string case keeps its
        // spaces.
        return Long.valueOf(value.trim());
      case "int":
      case "integer":
        return Integer.valueOf(value.trim());
      case "bool":
      case "boolean":
        // Boolean.valueOf never fails: any text other than "true" in any case, such as "yes",
        // gives false.
        return Boolean.valueOf(value.trim());
      case "decimal":
      case "double":
        // Both "decimal" and "double" give a BigDecimal; text such as "1.5" sent to the int case
        // throws NumberFormatException and ends as the rsb:type error below.
        return new BigDecimal(value.trim());
      default:
        return value;
      }
    } catch (NumberFormatException e) {
      throw new FeedException("rsb:type", "The value '" + value + "' is not of type " + type + ".");
    }
  }
}
