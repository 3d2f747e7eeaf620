/*
 * Accepts a table only when it has a non-empty name, which rules out derived tables.
 */
package ValnoTro;

/**
 * Lets named tables through; a derived table (a statement under an alias) has no name of its own.
 */
class DefaultTableFilter {

  public boolean accept(TableReference table) {
    return !ConfigUtil.isEmpty(table.getName());
  }
}
