/*
 * Hides the owner's loading text; runs on the handler when a network result arrives.
 */
package cn.com.lw.adkit;

import android.view.View;

class HideLoadingRunnable implements Runnable {
	final AppListView owner;

	HideLoadingRunnable(AppListView owner) {
		this.owner = owner;
	}

	public void run() {
		owner.loadingText.setVisibility(View.GONE);
	}
}
