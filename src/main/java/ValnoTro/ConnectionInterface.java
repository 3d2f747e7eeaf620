package ValnoTro;

/**
 * A connection handle. The files name it only as a supertype; it has no members.
 */
public interface ConnectionInterface {
}
