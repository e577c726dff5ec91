/*
 * Clears the owning BitmapCache when run.
 */
package com.nd.dianjin.other;

class BitmapCacheClearTask implements Runnable {

	final BitmapCache owner;

	BitmapCacheClearTask(BitmapCache owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.clear();
	}
}
