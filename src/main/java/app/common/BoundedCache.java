package app.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most capacity entries; putting one more drops the least recently used.
 */
public class BoundedCache<K, V>
{
	private final LinkedHashMap<K, V> map;

	public BoundedCache(final int capacity)
	{
		map = new LinkedHashMap<K, V>(16, 0.75f, true)
		{
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
			{
				return size() > capacity;
			}
		};
	}

	public V put(K key, V value)
	{
		return map.put(key, value);
	}

	public V get(K key)
	{
		return map.get(key);
	}

	public int size()
	{
		return map.size();
	}
}
