/*
 * Moves a search failure code onto the handler thread, where SearchListView shows the error toast.
 */
package cn.com.lw.adkit;

class SearchErrorRunnable implements Runnable {
	final SearchListView owner;
	final int errorCode;

	SearchErrorRunnable(SearchListView owner, int errorCode) {
		this.owner = owner;
		this.errorCode = errorCode;
	}

	public void run() {
		owner.showSearchError(errorCode);
	}
}
