/*
 * Holds the connection, statement and result columns a command runs with, plus a table of parser
 * options keyed by ParserOption. Setting the same option again replaces its earlier value.
 */
package ValnoTro;

import java.util.EnumMap;

/**
 * Options a command runs with on its connection, for the result's columns.
 */
public class CommandOptions {
  private final AbstractProvider connection;
  private final SqlStatement statement;
  private final ColumnNode[] columns;
  /**
   * An EnumMap keeps at most one value per ParserOption.
   */
  private final EnumMap<ParserOption, String> values = new EnumMap<ParserOption, String>(ParserOption.class);

  public CommandOptions(AbstractProvider connection, SqlStatement statement, ColumnNode[] columns) {
    this.connection = connection;
    this.statement = statement;
    this.columns = columns;
  }

  public void set(ParserOption option, String value) {
    values.put(option, value);
  }

  /**
   * The option's value, or null when it was not set.
   */
  public String get(ParserOption option) {
    return values.get(option);
  }
}
