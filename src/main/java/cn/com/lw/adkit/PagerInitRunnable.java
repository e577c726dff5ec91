/*
 * Refreshes the pager's initially selected page; PagerView posts it 300 ms after construction.
 */
package cn.com.lw.adkit;

class PagerInitRunnable implements Runnable {
	final PagerView pagerView;

	PagerInitRunnable(PagerView pagerView) {
		this.pagerView = pagerView;
	}

	public void run() {
		((Refreshable) pagerView.items.get(pagerView.currentIndex)).refresh();
	}
}
