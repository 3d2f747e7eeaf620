/*
 * Builds FeedExceptions for script functions. For example, function left with message m gives code
 * left and the message "left: " followed by m formatted with its arguments.
 */
package ValnoTro;

/**
 * Errors of the script functions.
 */
public final class FunctionErrors
{

  private FunctionErrors ()
  {
  }

  /**
   * An error of the function: its code is the function name, its message the formatted message
   * after that name.
   */
  public static FeedException create (String function, String message, Object[] arguments)
  {
    return new FeedException(function, function + ": " + MessageCatalog.format(message, arguments));
  }
}
