/*
 * Static helper turning script columns into unqualified statement column references.
 */
package ValnoTro;

/**
 * Column definitions made from a table's columns.
 */
public final class ColumnDefinitions {

  private ColumnDefinitions() {
  }

  /**
   * The statement column for a script column, by its name.
   */
  public static ColumnReference fromColumn(ColumnNode column) {
    return new ColumnReference(column.getName());
  }
}
