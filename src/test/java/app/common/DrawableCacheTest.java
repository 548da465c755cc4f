/*
 * Checks a drawable cache keyed by width and height pairs: keys compare by value, a put under an
 * existing key replaces its drawable, and the cache holds at most ten entries.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest
{
	@Test
	public void holdsTenSizesAndEqualSizesShareAnEntry()
	{
		DrawableCache cache = new DrawableCache();
		for(int i = 1; i <= 10; i++)
		{
			cache.put(new DrawableCache.CacheKey(i, 2 * i), new ColorDrawable(i));
		}
		Drawable replaced = new ColorDrawable(99);
		cache.put(new DrawableCache.CacheKey(10, 20), replaced);
		assertEquals(10, cache.size());
		assertSame(replaced, cache.get(new DrawableCache.CacheKey(10, 20)));
		// Swapped values form a different key, so (20, 10) finds nothing.
		assertNull(cache.get(new DrawableCache.CacheKey(20, 10)));

		cache.put(new DrawableCache.CacheKey(11, 22), new ColorDrawable(11));
		assertEquals(10, cache.size());
		// The eleventh key pushes out (1, 2), the entry that was put first and never read.
		assertNull(cache.get(new DrawableCache.CacheKey(1, 2)));
	}
}
