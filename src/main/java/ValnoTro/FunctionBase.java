package ValnoTro;

/**
 * The base of the script functions, which ComponentLoader.loadFunction finds by their type name
 * in the type registry.
 */
public abstract class FunctionBase
{
}
