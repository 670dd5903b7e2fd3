/*
 * Wraps LruCache as a bitmap store keyed by string and bounded by the total bytes of the bitmaps
 * it holds.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps bitmaps by key up to a quarter of the VM heap (CommonUtils.getMaxMemory), dropping the
 * least recently used first. A null bitmap is not kept.
 */
public final class MemoryCache {
	private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>((int) CommonUtils.getMaxMemory()) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counting each bitmap's bytes makes the constructor's size a byte budget, so
			// getMaxMemory is taken in bytes.
			return bitmap.getByteCount();
		}
	};

	public Bitmap get(String key) {
		return _cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (bitmap != null)
			_cache.put(key, bitmap);
	}

	public void clear() {
		_cache.evictAll();
	}
}
