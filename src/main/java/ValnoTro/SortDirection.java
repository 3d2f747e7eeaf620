/*
 * The direction of one ORDER BY term; SqlParser gives Asc unless DESC is written.
 */
package ValnoTro;

public enum SortDirection {
  Asc, Desc
}
