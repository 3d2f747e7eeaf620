package ValnoTro;

/**
 * What a dialect is asked its options for: the command that runs a statement.
 */
public interface SqlContext {
}
