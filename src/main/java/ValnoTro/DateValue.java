/*
 * Parses ISO-8601 date or datetime text into a zoned value and formats it with a pattern language
 * in which f marks fraction digits and Z the zone. Parsing tries a bare date first, then a
 * datetime with an offset, then one without. When the text has no zone, the localTime flag
 * supplies one.
 */
package ValnoTro;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A datetime value read from text in ISO-8601 form ("2024-05-01", "2024-05-01T10:00:00Z",
 * "2024-05-01 10:00:00.5+02:00").
 */
public final class DateValue {
  /**
   * Keeps the parsed offset, so formatting without utc prints the original offset.
   */
  private final ZonedDateTime value;

  private DateValue(ZonedDateTime value) {
    this.value = value;
  }

  /**
   * Reads the text. A value without an offset is local time when localTime is set, else UTC. Text
   * that is no datetime is an error when throwOnError is set, else gives null.
   */
  public static DateValue parse(String text, boolean localTime, boolean throwOnError) throws FeedException {
    ZoneId zone = localTime ? ZoneId.systemDefault() : ZoneOffset.UTC;
    String s = text == null ? "" : text.trim();
    // A space at position 10 becomes 'T', so "2024-05-01 10:00:00" parses like
    // "2024-05-01T10:00:00".
    if (s.length() > 10 && s.charAt(10) == ' ') s = s.substring(0, 10) + 'T' + s.substring(11);
    try {
      // Ten characters or fewer are read as a bare date at midnight in the chosen zone. "2024-5-1"
      // fails, because LocalDate needs a two-digit month and day.
      if (s.length() <= 10) return new DateValue(LocalDate.parse(s).atStartOfDay(zone));
      try {
        return new DateValue(OffsetDateTime.parse(s).toZonedDateTime());
      }
      catch (DateTimeParseException e) {
        // Text without an offset is placed in the chosen zone. A failure here reaches the outer
        // catch.
        return new DateValue(LocalDateTime.parse(s).atZone(zone));
      }
    }
    catch (DateTimeParseException e) {
      // Null text is treated as empty, which fails to parse and so follows the same rule.
      if (!throwOnError) return null;
      throw ErrorBuilder.create(ErrorSource.SQL, "The value '" + text + "' is not a valid datetime.");
    }
  }

  /**
   * The value in a yyyy-MM-dd'T'HH:mm:ss.ffffff style pattern: f is a digit of the fraction of a
   * second, and Z stands for UTC ("Z") with utc set, else for the value's offset.
   */
  public String format(String pattern, boolean utc) {
    StringBuilder javaPattern = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      // A quote toggles literal mode and is itself copied, so a quoted f or Z stays literal.
      if (c == '\'') quoted = !quoted;
      // Each f becomes S, so "ss.fff" prints milliseconds; the number of f letters sets the digit
      // count. Other letters keep their DateTimeFormatter meaning.
      if (!quoted && c == 'f') javaPattern.append('S');
      else if (!quoted && c == 'Z') javaPattern.append(utc ? "'Z'" : "XXX");
      else javaPattern.append(c);
    }
    ZonedDateTime time = utc ? value.withZoneSameInstant(ZoneOffset.UTC) : value;
    return DateTimeFormatter.ofPattern(javaPattern.toString()).format(time);
  }

  public Instant toInstant() {
    return value.toInstant();
  }
}
