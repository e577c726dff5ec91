/*
 * Runs on the list's handler and starts a SearchThread for the owner's keyword as read at run
 * time.
 */
package cn.com.lw.adkit;

class SearchStartRunnable implements Runnable {
	final SearchListView owner;
	final int page;

	SearchStartRunnable(SearchListView owner, int page) {
		this.owner = owner;
		this.page = page;
	}

	public void run() {
		new SearchThread(owner, owner.keyword, page)
				.start();
	}
}
