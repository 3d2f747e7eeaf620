/*
 * A single-method interface; SlicedFeed calls getSession to reach the schema of the view it runs.
 */
package ValnoTro;

/**
 * The request an operation serves, giving the session that holds its inputs and takes its rows.
 */
public interface SessionFactory {
    Session getSession();
}
