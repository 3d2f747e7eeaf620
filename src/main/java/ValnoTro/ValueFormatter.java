package ValnoTro;

/**
 * A component the ComponentLoader loads by name from the type registry.
 */
public interface ValueFormatter
{
}
