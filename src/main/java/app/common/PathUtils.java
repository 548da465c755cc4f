package app.common;

/**
 * Helpers for the file chooser's captions and names.
 */
public class PathUtils
{
	public static boolean isEmpty(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	/**
	 * A new name without an extension keeps the old name's, e.g. "b" for "a.mid" gives "b.mid".
	 */
	public static String applyName(String newName, String oldName)
	{
		String name = newName == null ? "" : newName.trim();
		int dot = oldName.lastIndexOf('.');
		if(name.length() > 0 && name.indexOf('.') < 0 && dot > 0)
		{
			name += oldName.substring(dot);
		}
		return name;
	}

	public static String join(String[] values, String separator)
	{
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < values.length; i++)
		{
			text.append(i > 0 ? separator : "").append(values[i]);
		}
		return text.toString();
	}
}
