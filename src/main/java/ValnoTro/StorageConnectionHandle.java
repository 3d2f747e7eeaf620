/*
 * Declares no members beyond those inherited from ConnectionInterface.
 */
package ValnoTro;

public interface StorageConnectionHandle extends ConnectionInterface {
}
