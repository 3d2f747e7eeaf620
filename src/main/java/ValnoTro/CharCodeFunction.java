package ValnoTro;

public class CharCodeFunction extends FormatterBase implements ValueFormatter
{

	public CharCodeFunction()
	{
	}

	/**
	 * For example, "Abc" gives "65". A missing, null or empty first parameter gives "0".
	 */
	public String format(String params[]) throws FeedException
	{
		String retValue = "0";
		if (params.length > 0 && params[0] != null && params[0].length() > 0) {
			char c = params[0].charAt(0);
			retValue = ((int)c) + "";
		}
		return retValue;
	}

}
