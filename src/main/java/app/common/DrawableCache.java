/*
 * Caches Drawable values in a BoundedCache, keyed by a width and height pair held in the nested
 * CacheKey type.
 */
package app.common;

import android.graphics.drawable.Drawable;

public final class DrawableCache extends BoundedCache<DrawableCache.CacheKey, Drawable> {

    public DrawableCache() {
        super(10);
    }

    public static final class CacheKey {
        public final int width;

        public final int height;

        public CacheKey(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object obj) {

            if (!(obj instanceof CacheKey)) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            CacheKey other = (CacheKey) obj;
            return other.width == this.width && other.height == this.height;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so two keys built as (64, 32) are
            // equal and hash alike.
            return HashUtils.hash(width, height);
        }
    }
}
