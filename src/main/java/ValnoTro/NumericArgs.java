/*
 * Static helpers for the numeric functions: a parse that reports through a one-element array
 * instead of throwing, and a thrower for bad arguments.
 */
package ValnoTro;

/**
 * Argument checks of the numeric script functions.
 */
public final class NumericArgs
{

  private NumericArgs ()
  {
  }

  /**
   * Parses the text as a number into value[0]. Returns false, leaving value as it was, when the
   * text is not a number.
   */
  public static boolean tryParseDouble (String text, double[] value)
  {
    if (text == null)
      return false;
    try
    {
      // Surrounding whitespace is trimmed, so " 3.5 " gives 3.5; Double.parseDouble also takes
      // forms such as NaN and 1e3.
      value[0] = Double.parseDouble(text.trim());
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  /**
   * Throws the error for an argument that is not a number.
   */
  public static void invalidArgument (String function, String arg) throws FeedException
  {
    // The argument's text fills placeholder {0} of the message.
    throw FunctionErrors.create(function, "The value '{0}' is not a valid number.", new Object[] { arg });
  }
}
