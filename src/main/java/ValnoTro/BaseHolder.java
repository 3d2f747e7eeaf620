/*
 * Pairs an object with its proxy, and lets a subclass record an integer kind.
 */
package ValnoTro;

/**
 * An object together with the proxy that stands for it, and the kind of holder.
 */
public class BaseHolder {
  private final Object object;
  private final Object proxy;
  private int kind;

  public BaseHolder(Object object, Object proxy) {
    this.object = object;
    this.proxy = proxy;
  }

  protected void setKind(int kind) {
    this.kind = kind;
  }
}
