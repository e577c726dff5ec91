package com.nd.dianjin.other;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bounded LRU bitmap cache whose evicted entries are kept as soft references;
 * the whole cache is cleared 30 seconds after scheduleClear() is called.
 */
public class BitmapCache {

	/**
	 * Static so LruBitmapMap can move evicted entries here. The collector may reclaim these
	 * bitmaps at any time.
	 */
	static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(7);
	/**
	 * Access-ordered, so the eldest entry is the least recently used one. LruBitmapMap caps this
	 * map at 15 strong entries and moves the extras into softCache.
	 */
	private final HashMap<String, Bitmap> lruCache = new LruBitmapMap(this, 7, 0.75f, true);
	/**
	 * Bound to the Looper of the thread that first calls getInstance, so clearTask runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable clearTask = new BitmapCacheClearTask(this);

	private static BitmapCache instance;

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;

	}

	private BitmapCache() {

	}

	public void put(String key, Bitmap bitmap) {
		// Null bitmaps are ignored, so a stored value is never null.
		if (bitmap != null) {
			synchronized (lruCache) {
				lruCache.put(key, bitmap);
			}
		}
	}

	public Bitmap get(String key) {
		synchronized (lruCache) {
			final Bitmap bitmap = lruCache.get(key);
			if (bitmap != null) {
				// Move element to first position, so that it is removed last
				lruCache.remove(key);
				lruCache.put(key, bitmap);
				return bitmap;
			}
		}

		// Read outside the lock; softCache is a ConcurrentHashMap and needs no extra locking.
		SoftReference<Bitmap> bitmapReference = softCache.get(key);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// Soft reference has been Garbage Collected
				softCache.remove(key);
			}
		}

		return null;
	}

	/**
	 * Schedules the cache to be cleared
	 */
	public void scheduleClear() {
		// Clear cache in 30 seconds
		handler.removeCallbacks(clearTask);
		// Pending runs are removed just before this, so repeated calls restart the 30000 ms window
		// instead of stacking clears.
		handler.postDelayed(clearTask, 30000);
	}

	public void clear() {
		synchronized (lruCache) {
			this.lruCache.clear();
		}
		softCache.clear();
	}

}
