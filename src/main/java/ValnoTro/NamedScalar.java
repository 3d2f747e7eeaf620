/*
 * Base of conditions that carry a fixed name, set once by subclasses through the constructor.
 */
package ValnoTro;

/**
 * A scalar that has a name, as a column has.
 */
public abstract class NamedScalar extends Condition {
  private final String name;

  protected NamedScalar(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
