/*
 * Enumerates the comparison operators of the SQL model. Each constant carries the text used when a
 * comparison is written out or matched against a list of supported operators.
 */
package ValnoTro;

/**
 * The operator of a comparison. NOT IN, NOT LIKE and IS NOT NULL are the IN, LIKE and IS NULL
 * comparison under a NotScalar.
 */
public enum Operator {
  EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
  IN("IN"), LIKE("LIKE"), IS_NULL("IS NULL");

  private final String symbol;

  Operator(String symbol) {
    this.symbol = symbol;
  }

  /**
   * The operator as SQL writes it, as other:supportedoperators lists it ("=", ">=", "IN", "LIKE").
   */
  public String getSymbol() {
    return symbol;
  }
}
