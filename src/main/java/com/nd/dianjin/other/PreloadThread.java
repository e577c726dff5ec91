/*
 * Background thread that downloads the bitmap for one key through the loader and passes the result
 * to its PreloadCallback, which skips null.
 */
package com.nd.dianjin.other;

class PreloadThread extends Thread {

	final ImageLoader loader;
	final PreloadCallback callback;
	final String key;

	PreloadThread(ImageLoader loader, PreloadCallback callback, String key) {
		this.loader = loader;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public void run() {
		callback.onLoaded(loader.downloadBitmap(key));
	}
}
