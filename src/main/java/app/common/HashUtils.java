/*
 * One order-sensitive hash of the given ints, computed by Arrays.hashCode.
 */
package app.common;

import java.util.Arrays;

public final class HashUtils
{
	public static int hash(int... values)
	{
		return Arrays.hashCode(values);
	}
}
