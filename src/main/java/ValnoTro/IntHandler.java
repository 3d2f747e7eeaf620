/*
 * Callback that receives a single int value.
 */
package ValnoTro;

public interface IntHandler {
	public void handle(int param);
}
