/*
 * Takes a bitmap from a background preload and stores it in the loader's file cache under its key;
 * null results are dropped.
 */
package com.nd.dianjin.other;

import android.graphics.Bitmap;

/**
 * 把预加载的图片存到文件缓存
 */
class PreloadCallback {

	final ImageLoader loader;
	final String key;

	PreloadCallback(ImageLoader loader, String key) {
		this.loader = loader;
		this.key = key;
	}

	void onLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			loader.fileCache.saveBitmap(bitmap, key);
		}
	}
}
