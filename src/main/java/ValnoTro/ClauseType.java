/*
 * Tags conditions left to row filtering; only WHERE is defined.
 */
package ValnoTro;

/**
 * The clause a condition comes from.
 */
public enum ClauseType {
  Where
}
