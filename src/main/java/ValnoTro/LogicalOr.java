/*
 * Builds a BinaryCondition with the Or operator between the two given conditions.
 */
package ValnoTro;

/**
 * Two conditions joined by OR.
 */
public class LogicalOr extends BinaryCondition {

  public LogicalOr(Condition left, Condition right) {
    super(left, LogicalOperator.Or, right);
  }
}
