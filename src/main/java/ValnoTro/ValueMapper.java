package ValnoTro;

/**
 * Binds a formatter and two parsers to one fixed mode and options pair.
 */
class ValueMapper {

  private final Converter formatter;

  private final Converter parser;

  private final Converter altParser;

  private final int mode;

  private final int options;

  /**
   * All three converters are used as given. Mode and options are passed to both parsers on every
   * call.
   */
  public ValueMapper(Converter formatter, Converter parser, Converter altParser, int mode, int options){
    this.formatter = formatter;
    this.parser = parser;
    this.altParser = altParser;
    this.mode = mode;
    this.options = options;
  }

  /*
  ** Formats a value from its internal representation
  ** INPUT: expects the value in internal representation
  ** return: the reformatted value
  */
  public String format(Object val) {
    return formatter.format(val);
  }

  /*
  ** Parses a value using the alternate parser
  ** INPUT: the string value to parse
  ** return: the parsed value
  */
  public Object parseAlt(String val) throws FeedException {
    return altParser.convert(val, mode, options);
  }

  /*
  ** Parses a value using the alternate parser and formats it
  ** INPUT: the string value to reformat
  ** return the new string reformatted
  */
  public String formatAlt(String val) throws FeedException {
    // The alternate parser's result goes through the same formatter as parse().
    return format(parseAlt(val));
  }

  /*
  ** Parses a string value to internal representation
  ** INPUT: the string value to parse
  ** return: the parsed value
  */
  public Object parse(String val) throws FeedException {
    return parser.convert(val, mode, options);
  }

  /*
  ** parse and reformat a string value
  ** INPUT: the string value to reformat
  ** return: the new string reformatted
  */
  public String formatParsed(String val) throws FeedException {
    // An exception from parsing propagates, and format is not called.
    return format(parse(val));
  }

}
