/*
 * Types whose instances produce copies of themselves through a public clone.
 */
package ValnoTro;

/**
 * An object that hands out copies of itself.
 */
public interface Copyable {
  Object clone();
}
