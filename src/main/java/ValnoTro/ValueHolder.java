/*
 * Holder built from an object and a proxy, marked with kind 1.
 */
package ValnoTro;

public class ValueHolder extends BaseHolder {
  public ValueHolder(Object object, Object proxy) {
    super(object, proxy);
    setKind(1);
  }
}
