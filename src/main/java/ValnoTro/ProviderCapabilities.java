/*
 * Mutable flags that describe which schema changes a provider's cache target allows. copy gives a
 * separate object, so a provider can adjust its own copy without changing the one it copied.
 */
package ValnoTro;

/**
 * What a provider lets the engine do on its cache target. A plain target takes no schema change:
 * a provider that allows ALTER says so on a copy (AbstractProvider.copyCapabilities) that it
 * stores back.
 */
public class ProviderCapabilities
{
    /** Set by a provider once its capabilities are in force for the open connection. */
    public boolean active;
    /** The statement verbs the target takes beyond queries, such as ALTER. */
    public String[] keywords = new String[0];
    public boolean supportsAlter;
    /**
     * Defaults to true, while the other boolean flags default to false.
     */
    public boolean restrictAlter = true;
    /** Columns may be added to an existing table. */
    public boolean supportsColumnAlter;

    public ProviderCapabilities copy()
    {
        ProviderCapabilities copy = new ProviderCapabilities();
        copy.active = active;
        // The keywords array is shared with the original. Reassigning the field on the copy leaves
        // the original untouched, but changing the array's elements affects both.
        copy.keywords = keywords;
        copy.supportsAlter = supportsAlter;
        copy.restrictAlter = restrictAlter;
        copy.supportsColumnAlter = supportsColumnAlter;
        return copy;
    }
}
