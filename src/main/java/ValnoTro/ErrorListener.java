/*
 * Callback for reporting an error message tied to an integer index.
 */
package ValnoTro;

public interface ErrorListener {
  void onError(int index, String msg);
}
