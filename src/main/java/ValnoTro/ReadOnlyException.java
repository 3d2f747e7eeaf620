/*
 * A FeedException with a fixed rsb:item source and message, raised when something writes to an
 * item that cannot be written.
 */
package ValnoTro;

/**
 * Thrown by a write to an item that is not writable.
 */
public class ReadOnlyException extends FeedException
{
    public ReadOnlyException()
    {
        super( "rsb:item", "The item is read-only." );
    }
}
