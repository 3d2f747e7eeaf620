/*
 * Base of the SQL model nodes. It gives each node a public shallow clone, which subclasses extend
 * to copy the child nodes they hold.
 */
package ValnoTro;

/**
 * Any part of a parsed SQL statement: an expression, a table, an ordering, a limit.
 */
public abstract class QueryElement implements Cloneable {

  /**
   * A copy of this node; subclasses copy the nodes they hold.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Only reachable if Cloneable were not implemented; the checked exception is wrapped so that
      // clone needs no throws clause.
      throw new IllegalStateException(e);
    }
  }
}
