package app.common;

/**
 * Small string helpers for the main screen's labels and value lists.
 */
public class StringUtils
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Two digits at least, e.g. 5 gives "05", as the parts of a time are shown.
	 */
	public static String toString(int value)
	{
		return value < 10 && value >= 0 ? "0" + value : "" + value;
	}

	/**
	 * The number a label begins with, e.g. "80 %" gives 80; 0 when it begins with none.
	 */
	public static int parseInt(String value)
	{
		String text = value.trim();
		int end = text.startsWith("-") || text.startsWith("+") ? 1 : 0;
		while(end < text.length() && Character.isDigit(text.charAt(end)))
		{
			end++;
		}
		try
		{
			return Integer.parseInt(text.substring(0, end));
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * The values from first to last, both included, e.g. range(-1, 1, 1) gives "-1", "0", "1".
	 */
	public static String[] range(int first, int last, int step)
	{
		String[] values = new String[(last - first) / step + 1];
		for(int i = 0; i < values.length; i++)
		{
			values[i] = "" + (first + i * step);
		}
		return values;
	}

	/**
	 * Marks the entry at index with the label, keeping its number in front.
	 */
	public static void setDefault(String[] values, String label, int index)
	{
		values[index] = values[index] + label;
	}

	/**
	 * Appends the unit to every entry from index on.
	 */
	public static void setDefaultIndex(String[] values, String unit, int index)
	{
		for(int i = index; i < values.length; i++)
		{
			values[i] = values[i] + unit;
		}
	}
}
