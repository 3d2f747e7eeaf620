package ValnoTro;

/**
 * A component the ComponentLoader loads by name from the type registry.
 */
public interface ValueFormatter
{
    /**
     * The formatted value of the parameters.
     */
    String format(String[] params) throws FeedException;
}
