/*
 * Contract for an operation that a script calls; it reads inputs from and emits rows through a
 * FeedContext.
 */
package ValnoTro;

/**
 * A script operation (rsb:call op="..."): it reads the script's inputs from the context and emits
 * its rows through the context's session.
 */
public interface Operation
{
    void execute(FeedContext context) throws FeedException;
}
