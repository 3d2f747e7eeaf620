/*
 * A generic ArrayList that holds the nodes of a parsed statement, with a clone that copies each
 * model node instead of sharing it.
 */
package ValnoTro;

import java.util.ArrayList;

/**
 * An ordered list of SQL model nodes (items, tables, orderings, values, ...).
 */
public class ParameterList<T> extends ArrayList<T> {

  /**
   * The copy holds copies of the nodes, so changing a node of the copy leaves this list's node as
   * it is. Elements that are not model nodes are shared.
   */
  @Override
  @SuppressWarnings("unchecked")
  public Object clone() {
    // Builds a new empty ParameterList instead of calling super.clone(), then adds each entry
    // once, keeping the original order.
    ParameterList<T> copy = new ParameterList<T>();
    for (T item : this) {
      if (item instanceof QueryElement) {
        copy.add((T) ((QueryElement) item).clone());
      }
      else {
        copy.add(item);
      }
    }
    return copy;
  }
}
