/*
 * Fixes the key type of KeyedValue to String and adds nothing else.
 */
package app.common;

public class StringKeyedValue extends KeyedValue<String>
{
	public StringKeyedValue(String key, int value)
	{
		super(key, value);
	}
}
