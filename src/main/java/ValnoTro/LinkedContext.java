/*
 * Names a RemotingHandler subtype that adds no members of its own.
 */
package ValnoTro;

public interface LinkedContext extends RemotingHandler {
}
