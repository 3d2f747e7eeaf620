/*
 * Receives a message and the exception for each error the engine reports.
 */
package ValnoTro;

/**
 * Where the engine reports an error it handles.
 */
public interface ErrorLog
{
    void log(String message, Exception e);
}
