/*
 * Converts between String arrays and lists; toList copies into a new ArrayList, so the result can
 * grow.
 */
package app.common;

import java.util.ArrayList;
import java.util.Arrays;

public class ListUtils
{
	public static String[] toArray(ArrayList<String> list)
	{
		return list.toArray(new String[0]);
	}

	public static ArrayList<String> toList(String[] values)
	{
		return new ArrayList<String>(Arrays.asList(values));
	}
}
