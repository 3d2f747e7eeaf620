/*
 * A hand-written recursive-descent parser. tokenize first splits the text into typed tokens that
 * always end with one END token. The parse methods then walk those tokens through the cursor at,
 * using peek, next and the accept and expect helpers. Precedence comes from the call chain
 * parseOr, parseAnd, parseNot, parsePredicate and parseOperand, so AND binds tighter than OR, and
 * NOT covers a single predicate or parenthesised group. Every parse call resets the per-statement
 * fields, so an instance can be reused for successive statements but holds per-call state while
 * parsing.
 */
package ValnoTro;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Parses the driver's SQL into the statement model:
 * <pre>
 * SELECT [DISTINCT] * | column, ... FROM table [[AS] alias] [WHERE condition]
 *   [ORDER BY column [ASC|DESC], ...] [LIMIT n [OFFSET m]]
 * EXEC | EXECUTE procedure [Name = value, ...]
 * TRUNCATE TABLE table
 * </pre>
 * giving a SelectQuery, an ExecStatement or a DdlStatement. Conditions take =, &lt;&gt;, !=, &lt;,
 * &lt;=, &gt;, &gt;=, [NOT] IN (...), [NOT] LIKE, IS [NOT] NULL, AND, OR, NOT and parentheses;
 * values are 'strings' ('it''s'), numbers, NULL and ? or @name parameters, bound later by
 * position through getParameters().
 */
public class SqlParser {
  /**
   * END is appended once to every token list and next never moves past it, so peek cannot run off
   * the list.
   */
  private static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAMETER = 4, SYMBOL = 5, END = 6;

  /**
   * Supplies the quote characters, string introducers, parameter markers and operator characters
   * that tokenize accepts.
   */
  private final SqlDialect dialect;
  /**
   * Scanned separately from the tokens to find the first and second words that choose the
   * statement kind.
   */
  private final StatementState state = new StatementState();
  private String sql;
  private ArrayList<Token> tokens;
  /**
   * The index of the next unread token.
   */
  private int at;
  private ParameterList<Binding> parameters;

  public SqlParser() {
    this(SqlDialect.DEFAULT);
  }

  public SqlParser(SqlDialect dialect) {
    this.dialect = dialect;
  }

  /**
   * The statement the text holds; text that is none of the forms above is an SQL error naming
   * what was found where.
   */
  public SqlStatement parse(String text) throws FeedException {
    // The fields are reset before anything else; tokenizing runs before the statement kind is
    // checked, so a lexical error is reported even for an unsupported statement.
    sql = text;
    tokens = tokenize(text);
    at = 0;
    parameters = new ParameterList<Binding>();
    state.scan(text, dialect);
    // The kind comes from StatementState's first word, compared in upper case, so select and
    // Select both work.
    String kind = state.getFirstText().toUpperCase();
    SqlStatement result;
    if (kind.equals("SELECT")) {
      result = parseSelect();
    }
    else if (kind.equals("EXEC") || kind.equals("EXECUTE")) {
      // Skips EXEC or EXECUTE; parseTable without an alias then reads the procedure name.
      next();
      ExecStatement exec = new ExecStatement(parseTable(false), new ParameterList<ParameterNode>());
      // Arguments run until a semicolon or the end, and each one after the first needs a comma, as
      // in EXEC p A = 1, B = 'x'.
      while (!isEnd() && !isSymbol(peek(), ";")) {
        if (!exec.getArguments().isEmpty()) expect(",");
        Token name = next();
        // The argument name may be a word, a quoted name or an @name token; a bare ? has null text
        // and is refused.
        if (name.kind != WORD && name.kind != QUOTED && !(name.kind == PARAMETER && name.text != null)) throw error("a parameter name", name);
        expect("=");
        exec.getArguments().add(new ParameterNode(name.text, parseValue()));
      }
      result = exec;
    }
    else if (kind.equals("TRUNCATE") && state.getSecondText().equalsIgnoreCase("TABLE")) {
      // The two next calls skip TRUNCATE and TABLE, which were already checked through
      // StatementState.
      next();
      next();
      result = new DdlStatement("TRUNCATE", parseTable(false), null);
    }
    else {
      throw ErrorBuilder.create(ErrorSource.SQL, "The statement is not supported: it must begin with SELECT, EXEC, EXECUTE or TRUNCATE TABLE, not '" + state.getFirstText() + "'.");
    }
    // One trailing semicolon is allowed; anything after it is an error that points at the first
    // extra token.
    if (isSymbol(peek(), ";")) next();
    if (!isEnd()) throw error("the end of the statement", peek());
    result.setText(text);
    // Adds the same Binding objects the tree holds, so binding through getParameters reaches the
    // values the statement's nodes read.
    result.getParameters().addAll(parameters);
    return result;
  }

  private SelectQuery parseSelect() throws FeedException {
    next();
    boolean distinct = acceptWord("DISTINCT");
    ParameterList<Expression> items = new ParameterList<Expression>();
    // * is only recognised as the whole select list; SELECT *, a fails at the comma because FROM
    // is expected there.
    if (isSymbol(peek(), "*")) {
      next();
      items.add(new StarColumn());
    }
    else {
      do {
        // Select items are plain or qualified columns only; a function call fails at its opening
        // parenthesis, and a literal fails in parseColumn.
        items.add(parseColumn(next()));
      } while (acceptSymbol(","));
    }
    expectWord("FROM");
    TableReference table = parseTable(true);
    // The whole WHERE is one OR chain; parenthesised groups recurse from parseNot.
    Condition where = acceptWord("WHERE") ? parseOr() : null;
    ParameterList<Ordering> orderings = new ParameterList<Ordering>();
    if (acceptWord("ORDER")) {
      expectWord("BY");
      do {
        // Order terms go through parseOperand, so a column, a function call or a value may be
        // given.
        Condition term = parseOperand();
        // DESC is tried first; if it is absent an optional ASC is consumed, so each term takes at
        // most one direction word.
        SortDirection direction = acceptWord("DESC") ? SortDirection.Desc : SortDirection.Asc;
        if (direction == SortDirection.Asc) acceptWord("ASC");
        orderings.add(new Ordering(term, direction));
      } while (acceptSymbol(","));
    }
    QueryElement limit = null;
    QueryElement offset = null;
    // OFFSET is read only after LIMIT; both take a literal or a parameter, so LIMIT ? OFFSET ?
    // adds two parameters.
    if (acceptWord("LIMIT")) {
      limit = parseValue();
      if (acceptWord("OFFSET")) offset = parseValue();
    }
    return new SelectQuery(items, null, where, orderings, new ParameterList<QueryElement>(), false, table,
        new ParameterList<GroupingExpression>(), distinct, limit, offset, false, null);
  }

  /**
   * [catalog.][schema.]name, with an alias when allowed.
   */
  private TableReference parseTable(boolean aliased) throws FeedException {
    // Reads up to three dotted parts; a fourth dot is left unread and causes an error later.
    ArrayList<String> parts = new ArrayList<String>();
    do {
      Token token = next();
      if (token.kind != WORD && token.kind != QUOTED) throw error("a table name", token);
      parts.add(token.text);
    } while (parts.size() < 3 && acceptSymbol("."));
    String alias = null;
    if (aliased) {
      boolean as = acceptWord("AS");
      Token token = peek();
      // A keyword such as WHERE is not taken as an alias, so FROM t WHERE leaves WHERE for the
      // caller; AS followed by anything other than a name is an error.
      if (token.kind == QUOTED || (token.kind == WORD && !isKeyword(token.text))) alias = next().text;
      else if (as) throw error("an alias", token);
    }
    int n = parts.size();
    // Parts fill from the right: a.b gives schema a and name b, while a.b.c gives catalog a,
    // schema b and name c.
    return new TableReference(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias);
  }

  private Condition parseOr() throws FeedException {
    Condition left = parseAnd();
    while (acceptWord("OR")) {
      // Left-associative: a OR b OR c becomes (a OR b) OR c.
      left = new LogicalOr(left, parseAnd());
    }
    return left;
  }

  private Condition parseAnd() throws FeedException {
    Condition left = parseNot();
    while (acceptWord("AND")) {
      // AND is built as a BinaryCondition with And, the shape SlicedFeed's findComparison descends
      // into.
      left = new BinaryCondition(left, LogicalOperator.And, parseNot());
    }
    return left;
  }

  private Condition parseNot() throws FeedException {
    // NOT recurses into parseNot, so NOT NOT x nests, and NOT a = 1 AND b = 2 negates only a = 1.
    if (acceptWord("NOT")) return new NotScalar(parseNot());
    // A parenthesis at this point always opens a condition group, so (1) = Id is read as a group
    // and fails at the closing parenthesis.
    if (isSymbol(peek(), "(")) {
      next();
      Condition inner = parseOr();
      expect(")");
      return inner;
    }
    return parsePredicate();
  }

  private Condition parsePredicate() throws FeedException {
    Condition left = parseOperand();
    // IS [NOT] NULL becomes an IS_NULL comparison with no right side, wrapped in NotScalar for IS
    // NOT NULL.
    if (acceptWord("IS")) {
      boolean not = acceptWord("NOT");
      expectWord("NULL");
      return negate(not, compare(left, Operator.IS_NULL, null));
    }
    // A NOT here belongs to IN or LIKE only, as in a NOT IN (1, 2); NOT before any other operator
    // is an error.
    boolean not = acceptWord("NOT");
    if (acceptWord("IN")) {
      expect("(");
      ParameterList<Condition> values = new ParameterList<Condition>();
      do {
        values.add(parseOperand());
      } while (acceptSymbol(","));
      expect(")");
      // Only a column on the left gives a ColumnScalar IN, the form SlicedFeed looks for; any
      // other left side gives a BinaryExpression.
      Condition in = left instanceof ColumnReference ? new ColumnScalar((ColumnReference) left, values) : new BinaryExpression(left, values);
      return negate(not, in);
    }
    if (acceptWord("LIKE")) return negate(not, compare(left, Operator.LIKE, parseOperand()));
    if (not) throw error("IN or LIKE", peek());
    // <> and != each arrive as one two-character token from tokenize and both map to NOT_EQUAL.
    Token token = next();
    Operator operator = null;
    if (token.kind == SYMBOL) {
      switch (token.text) {
        case "=": operator = Operator.EQUAL; break;
        case "<>": case "!=": operator = Operator.NOT_EQUAL; break;
        case "<": operator = Operator.SMALLER; break;
        case "<=": operator = Operator.SMALLER_EQUAL; break;
        case ">": operator = Operator.BIGGER; break;
        case ">=": operator = Operator.BIGGER_EQUAL; break;
        default: break;
      }
    }
    if (operator == null) throw error("a comparison operator", token);
    Condition right = parseOperand();
    // A value compared with a column is turned around, so the column comes first: 5 < Id is Id > 5.
    if (!(left instanceof ColumnReference) && right instanceof ColumnReference) {
      Condition column = right;
      right = left;
      left = column;
      // Only the ordering operators flip; = and <> read the same either way round and stay
      // unchanged.
      if (operator == Operator.SMALLER) operator = Operator.BIGGER;
      else if (operator == Operator.BIGGER) operator = Operator.SMALLER;
      else if (operator == Operator.SMALLER_EQUAL) operator = Operator.BIGGER_EQUAL;
      else if (operator == Operator.BIGGER_EQUAL) operator = Operator.SMALLER_EQUAL;
    }
    return compare(left, operator, right);
  }

  /**
   * After the swap in parsePredicate, a binary comparison with a column on at least one side
   * becomes a ColumnScalar.
   */
  private static Condition compare(Condition left, Operator operator, Condition right) {
    if (left instanceof ColumnReference) return new ColumnScalar((ColumnReference) left, operator, right);
    return new BinaryExpression(left, operator, right);
  }

  private static Condition negate(boolean not, Condition condition) {
    return not ? new NotScalar(condition) : condition;
  }

  /**
   * A column, a function call, or a value.
   */
  private Condition parseOperand() throws FeedException {
    Token token = peek();
    // A word that is neither a keyword nor NULL, TRUE or FALSE, or any quoted name, starts a
    // column or a call; everything else goes to parseValue.
    if ((token.kind == WORD && !isKeyword(token.text) && !isLiteral(token.text)) || token.kind == QUOTED) {
      next();
      // Only an unquoted word followed by ( is a function call; a quoted name is always a column.
      if (token.kind == WORD && isSymbol(peek(), "(")) {
        next();
        ParameterList<Condition> arguments = new ParameterList<Condition>();
        // An empty argument list is allowed, so NOW() gives a call with no arguments.
        if (!acceptSymbol(")")) {
          do {
            arguments.add(parseOperand());
          } while (acceptSymbol(","));
          expect(")");
        }
        return new FunctionCall(token.text, arguments);
      }
      return parseColumn(token);
    }
    return parseValue();
  }

  /**
   * name or qualifier.name, the token given being the first part.
   */
  private ColumnReference parseColumn(Token token) throws FeedException {
    if (token.kind != WORD && token.kind != QUOTED) throw error("a column name", token);
    String name = token.text;
    // Only one dot is taken: a.b gives column b qualified by a, and a.b.c leaves .c unread.
    if (!acceptSymbol(".")) return new ColumnReference(name);
    Token column = next();
    if (column.kind != WORD && column.kind != QUOTED) throw error("a column name", column);
    // The qualifier becomes a name-only TableReference, which may hold a table name or an alias.
    return new ColumnReference(column.text, new TableReference(null, null, name, null));
  }

  /**
   * A literal, NULL or a parameter.
   */
  private ScalarVariant parseValue() throws FeedException {
    Token token = next();
    boolean negative = false;
    // A sign is allowed only before a number, as in -5 or +2.5; -'x' or -? is an error.
    if (isSymbol(token, "-") || isSymbol(token, "+")) {
      negative = token.text.equals("-");
      token = next();
      if (token.kind != NUMBER) throw error("a number", token);
    }
    if (token.kind == STRING) return new ScalarVariant(new Binding(token.text));
    if (token.kind == NUMBER) {
      BigDecimal number = new BigDecimal(token.text);
      if (negative) number = number.negate();
      Object value = number;
      // Whole numbers within the long range become Long and all others stay BigDecimal: 42 and 1e3
      // give Long, 2.0 stays BigDecimal because its scale is 1, and 1e30 stays because it exceeds
      // the range.
      if (number.scale() <= 0 && number.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) value = Long.valueOf(number.longValueExact());
      return new ScalarVariant(new Binding(value));
    }
    // NULL is checked before TRUE and FALSE; Boolean.valueOf gives true only for true in any case,
    // so FALSE gives false.
    if (token.kind == WORD && token.text.equalsIgnoreCase("NULL")) return new ScalarVariant(new Binding((Object) null));
    if (token.kind == WORD && isLiteral(token.text)) return new ScalarVariant(new Binding(Boolean.valueOf(token.text)));
    if (token.kind == PARAMETER) {
      // Numbers start at 1 and follow the order the markers appear, so in a = ? AND b = @x the @x
      // binding is 2; the name after @ is not kept.
      Binding binding = new Binding(parameters.size() + 1);
      parameters.add(binding);
      return new ScalarVariant(binding);
    }
    throw error("a value", token);
  }

  /**
   * NULL, TRUE or FALSE: a value, not a column.
   */
  private static boolean isLiteral(String word) {
    return word.equalsIgnoreCase("NULL") || word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE");
  }

  /**
   * Limits which bare words can be columns or aliases; a column named Order must be quoted to be
   * read as a column.
   */
  private static boolean isKeyword(String word) {
    switch (word.toUpperCase()) {
      case "SELECT": case "FROM": case "WHERE": case "ORDER": case "BY": case "LIMIT": case "OFFSET": case "AND":
      case "OR": case "NOT": case "IN": case "LIKE": case "IS": case "ASC": case "DESC": case "AS": case "DISTINCT":
        return true;
      default:
        return false;
    }
  }

  private Token peek() {
    return tokens.get(at);
  }

  private Token next() {
    Token token = tokens.get(at);
    // Stays on END once it is reached, so reading past the end keeps returning END for the error
    // messages.
    if (token.kind != END) at++;
    return token;
  }

  private boolean isEnd() {
    return peek().kind == END;
  }

  private static boolean isSymbol(Token token, String symbol) {
    return token.kind == SYMBOL && token.text.equals(symbol);
  }

  private boolean acceptSymbol(String symbol) {
    if (!isSymbol(peek(), symbol)) return false;
    next();
    return true;
  }

  private boolean acceptWord(String word) {
    Token token = peek();
    if (token.kind != WORD || !token.text.equalsIgnoreCase(word)) return false;
    next();
    return true;
  }

  private void expect(String symbol) throws FeedException {
    if (!acceptSymbol(symbol)) throw error("'" + symbol + "'", peek());
  }

  private void expectWord(String word) throws FeedException {
    if (!acceptWord(word)) throw error(word, peek());
  }

  private FeedException error(String expected, Token token) {
    // Quotes the token's text from sql using its offsets and reports a 1-based position, so a
    // token at offset 0 is reported as position 1.
    String found = token.kind == END ? "the end of the statement" : "'" + sql.substring(token.start, token.end) + "'";
    return ErrorBuilder.create(ErrorSource.SQL, "Malformed SQL statement: expected " + expected + " but found " + found
        + " at position " + (token.start + 1) + ".");
  }

  /**
   * The tokens of the text. Quotes and operator characters come from the
   * dialect; a parameter token holds its @name, or null for ?.
   */
  private ArrayList<Token> tokenize(String text) throws FeedException {
    ArrayList<Token> list = new ArrayList<Token>();
    // Holds the dialect's opening quote characters; the matching closing character sits at the
    // same index of getEndQuoteChars.
    String starts = new String(dialect.getStartQuoteChars());
    int i = 0;
    int n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      String prefix = introducer(text, i);
      // Checked before words, so an introducer followed by a string becomes one string token
      // instead of a word and a string.
      if (c == '\'' || prefix != null) {
        // Moves i onto the opening quote after any prefix; each pass of the loop below starts with
        // i on a quote.
        i += prefix == null ? 0 : prefix.length();
        StringBuilder value = new StringBuilder();
        while (true) {
          // Each pass copies up to the next quote, and a doubled quote adds one quote and
          // continues: 'it''s' gives it's.
          int close = text.indexOf('\'', i + 1);
          if (close < 0) throw ErrorBuilder.create(ErrorSource.SQL, "Malformed SQL statement: the string at position " + (start + 1) + " is not closed.");
          value.append(text, i + 1, close);
          i = close + 1;
          if (i < n && text.charAt(i) == '\'') value.append('\'');
          else break;
        }
        list.add(new Token(STRING, value.toString(), start, i));
      }
      else if (c == '"' || starts.indexOf(c) >= 0) {
        // Double quotes always quote a name; the dialect can add further opening characters, each
        // with its own closing character.
        char end = c == '"' ? '"' : dialect.getEndQuoteChars()[starts.indexOf(c)];
        int close = text.indexOf(end, i + 1);
        if (close < 0) throw ErrorBuilder.create(ErrorSource.SQL, "Malformed SQL statement: the name at position " + (start + 1) + " is not closed.");
        i = close + 1;
        list.add(new Token(QUOTED, text.substring(start + 1, close), start, i));
      }
      else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
        while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) i++;
        // An e or E after the digits starts an exponent with an optional sign, so 1.5e-3 is one
        // token; a leading dot starts a number only when a digit follows it.
        if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
          i++;
          if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-')) i++;
          while (i < n && Character.isDigit(text.charAt(i))) i++;
        }
        list.add(new Token(NUMBER, text.substring(start, i), start, i));
      }
      else if (isMarker(text, i)) {
        // Skips the one-character marker; the name then runs over letters, digits and underscores,
        // so @id gives id and a lone ? gives null text.
        i++;
        while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) i++;
        list.add(new Token(PARAMETER, i - start > 1 ? text.substring(start + 1, i) : null, start, i));
      }
      else if (Character.isLetter(c) || c == '_' || c == '#' || c == '$') {
        while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_#$".indexOf(text.charAt(i)) >= 0)) i++;
        // Words start with a letter, _, # or $ and continue with those or digits, so #tmp and $x1
        // are single words.
        list.add(new Token(WORD, text.substring(start, i), start, i));
      }
      else {
        // Only <=, >=, <> and != are two-character symbols; everything else is read one character
        // at a time, so == becomes two = tokens.
        String two = i + 1 < n ? text.substring(i, i + 2) : "";
        i += two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? 2 : 1;
        // A single character that is neither punctuation nor one of the dialect's operator
        // characters is rejected here, before any parsing.
        if (i - start == 1 && "(),.;".indexOf(c) < 0 && dialect.getOperatorChars().indexOf(c) < 0) {
          throw ErrorBuilder.create(ErrorSource.SQL, "Malformed SQL statement: unexpected character '" + c + "' at position " + (start + 1) + ".");
        }
        list.add(new Token(SYMBOL, text.substring(start, i), start, i));
      }
    }
    // END sits at offset n, so an error found at the end reports position n + 1.
    list.add(new Token(END, null, n, n));
    return list;
  }

  /**
   * The dialect's string introducer (N, _utf8, ...) that starts a string literal at i, or null.
   */
  private String introducer(String text, int i) {
    for (String prefix : dialect.getIntroducerPrefixes()) {
      int end = i + prefix.length();
      // The prefix must match ignoring case, be followed at once by a quote, and not be preceded
      // by a letter or digit; n'x' matches the prefix N.
      if (end < text.length() && text.charAt(end) == '\'' && text.regionMatches(true, i, prefix, 0, prefix.length())
          && (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1)))) {
        return prefix;
      }
    }
    return null;
  }

  private boolean isMarker(String text, int i) {
    for (String marker : dialect.getParameterMarkers()) {
      // Markers are tried in the dialect's order and the first match decides; when @ is followed
      // by a digit or a space, the text falls through to the symbol rules.
      if (text.startsWith(marker, i)) {
        // @ marks a parameter only when a name follows it.
        return marker.equals("?") || (i + 1 < text.length() && Character.isLetter(text.charAt(i + 1)));
      }
    }
    return false;
  }

  /**
   * An immutable token; start and end are offsets into the text, with end exclusive, and text is
   * the content inside the quotes for strings and names.
   */
  private static final class Token {
    final int kind;
    final String text;
    final int start;
    final int end;

    Token(int kind, String text, int start, int end) {
      this.kind = kind;
      this.text = text;
      this.start = start;
      this.end = end;
    }
  }
}
