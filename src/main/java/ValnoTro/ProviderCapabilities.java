package ValnoTro;

/**
 * What a provider lets the engine do on its cache target. Providers change a copy
 * (AbstractProvider.copyCapabilities) and store it back.
 */
public class ProviderCapabilities
{
    /** Set by a provider once its capabilities are in force for the open connection. */
    public boolean active;

    public ProviderCapabilities copy()
    {
        ProviderCapabilities copy = new ProviderCapabilities();
        copy.active = active;
        return copy;
    }
}
