/*
 * Pairs a key of any type with a fixed int value.
 */
package app.common;

public class KeyedValue<K>
{
	public final K key;
	public final int value;

	public KeyedValue(K key, int value)
	{
		this.key = key;
		this.value = value;
	}
}
