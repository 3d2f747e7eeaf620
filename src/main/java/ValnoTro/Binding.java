/*
 * Holds either a literal's value or a parameter slot whose value arrives later through setValue;
 * bound tells them apart.
 */
package ValnoTro;

/**
 * The value of a literal, or the slot of a ? (or @name) parameter that is bound later by its
 * position.
 */
public class Binding {
  /**
   * -1 for a literal; otherwise the parameter's position.
   */
  private final int index;
  private Object value;
  private boolean bound;

  /**
   * A literal's value.
   */
  public Binding(Object value) {
    this.index = -1;
    this.value = value;
    this.bound = true;
  }

  /**
   * An unbound parameter: its 1-based position among the statement's parameters.
   */
  public Binding(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public boolean isBound() {
    return bound;
  }

  public Object getObject() {
    return value;
  }

  public void setValue(Object value) {
    // Marks the slot bound even for null, so a parameter bound to NULL differs from one never
    // bound.
    this.value = value;
    this.bound = true;
  }

  /**
   * The value as text, or defaultValue when it is null.
   */
  public String getValue(String defaultValue) {
    return value == null ? defaultValue : Condition.toText(value);
  }
}
