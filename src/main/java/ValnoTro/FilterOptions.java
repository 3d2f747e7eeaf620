/*
 * Called once per row, after all of that row's fields are set.
 */
package ValnoTro;

/**
 * Receives each row a Filter reads, in the session's accessor.
 */
public interface FilterOptions {
    void process(Session session) throws FeedException;
}
