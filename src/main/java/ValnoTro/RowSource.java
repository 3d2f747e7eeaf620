/*
 * Contract for a provider operation that runs with connection properties, the query context and a
 * session factory.
 */
package ValnoTro;

/**
 * A provider operation: reads what the request asks and hands its rows to the request's session.
 */
public interface RowSource {
    void execute(ConnectionProperties connProps, ContextProvider context, SessionFactory factory) throws FeedException;
}
