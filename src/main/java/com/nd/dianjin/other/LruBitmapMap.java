/*
 * Backs BitmapCache's strong cache as a LinkedHashMap that, when built with accessOrder true,
 * moves each read entry to the end; whenever a put leaves more than 15 entries, the least recently
 * used one is evicted into BitmapCache's shared soft-reference map.
 */
package com.nd.dianjin.other;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class LruBitmapMap extends LinkedHashMap<String, Bitmap> {

	private static final long serialVersionUID = -7547187865297433349L;
	final BitmapCache owner;

	LruBitmapMap(BitmapCache owner, int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.owner = owner;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		// Evicted entries are moved to the soft reference cache
		boolean shouldRemoveEldestEntry = this.size() > 15;
		if (shouldRemoveEldestEntry) {
			BitmapCache.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
		}
		return shouldRemoveEldestEntry;
	}
}
