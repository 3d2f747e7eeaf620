/*
 * A plain holder for one public integer field that callers set and read directly, with no checks.
 */
package ValnoTro;

/**
 * Session state that result sets are read with: the column count of their rows.
 */
class SessionContext {
  public int columnCount;
}
