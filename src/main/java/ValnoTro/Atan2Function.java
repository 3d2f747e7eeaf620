package ValnoTro;

/**
 * TEXT ATN2(yVal, xVal) - returns Math.atan2(yVal, xVal), the angle in radians of the point
 * (xVal, yVal), in any quadrant.
 */
public class Atan2Function
    extends FunctionBase
    implements StringFunction
{

  /**
   * Evaluates the expression.
   */
  @Override
  public String evaluate (String[] args) throws FeedException
  {
    // Exactly two arguments, y first and then x, matching Math.atan2(y, x).
    if (args.length != 2)
      throw FunctionErrors.create("ATN2", "Two parameters are required.", new Object[0]);

    // A one-element array receives each parsed value and is reused for both arguments.
    double[] value = new double[1];

    if (!NumericArgs.tryParseDouble(args[0], value))
      NumericArgs.invalidArgument("ATN2", args[0]);
    // yValue must be taken before the second parse overwrites value[0].
    double yValue = value[0];

    if (!NumericArgs.tryParseDouble(args[1], value))
      NumericArgs.invalidArgument("ATN2", args[1]);
    double xValue = value[0];

    // Example: ATN2("1", "1") returns "0.7853981633974483".
    return "" + Math.atan2(yValue, xValue);
  }
}
