/*
 * The two operators that join conditions in a BinaryCondition; LogicalOr uses Or.
 */
package ValnoTro;

public enum LogicalOperator {
  And, Or
}
