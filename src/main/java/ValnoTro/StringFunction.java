package ValnoTro;

/**
 * A script function over text arguments.
 */
public interface StringFunction
{

  /**
   * Evaluates the function on its arguments.
   */
  String evaluate (String[] args) throws FeedException;
}
