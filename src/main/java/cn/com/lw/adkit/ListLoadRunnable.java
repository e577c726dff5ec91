/*
 * Starts one AdRequestTask for a page of the owner's list; the results come back through the
 * owner's onAdsLoaded.
 */
package cn.com.lw.adkit;

class ListLoadRunnable implements Runnable {
	final AppListView owner;
	final int page;

	ListLoadRunnable(AppListView owner, int page) {
		this.owner = owner;
		this.page = page;
	}

	public void run() {
		// Request type by owner type: 0 gives 2, 5 gives 8, 7 gives 14, and anything else gives 3.
		int type = 3;
		if (owner.type == 0) {
			type = 2;
		} else if (owner.type == 5) {
			type = 8;
		} else if (owner.type == 7) {
			type = 14;
		}
		AdRequestTask requestTask = new AdRequestTask(
				owner.context, type, page, false);
		requestTask.setListener(owner);
		requestTask.start();
	}
}
