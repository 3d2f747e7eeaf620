package ValnoTro;

/**
 * The base of the value formatters, which ComponentLoader.loadFormatter finds by name in the type
 * registry.
 */
public abstract class FormatterBase
{
}
