/*
 * Immutable column description holding a type condition, binding, and required and read-only
 * flags; the name comes from the type when it is a NamedScalar or ScalarVariant, and clone makes a
 * new descriptor sharing the same type and binding objects.
 */
package ValnoTro;

public class ColumnDescriptor implements Copyable {
  private final Condition type;
  private final Binding binding;
  private final boolean required;
  private final boolean readOnly;

  public ColumnDescriptor(Condition type, Binding binding, boolean required, boolean readOnly) {
    this.type = type;
    this.binding = binding;
    this.required = required;
    this.readOnly = readOnly;
  }

  public String getName() {
    if (type instanceof NamedScalar) {
      return ((NamedScalar) type).getName();
    }
    else if (type instanceof ScalarVariant) {
      return ((ScalarVariant) type).getBinding().getValue("");
    }
    // Any other type has no name, so callers must handle null.
    return null;
  }

  public Binding getBinding() {
    return binding;
  }

  public Condition getType() {
    return type;
  }

  public boolean isRequired() {
    return required;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public Object clone() {
    return new ColumnDescriptor(type, binding, required, readOnly);
  }
}
