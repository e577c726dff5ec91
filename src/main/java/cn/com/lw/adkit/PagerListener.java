/*
 * Forwards pager events: selecting a page refreshes that page and then informs PagerView's
 * pageListener; scroll and item-click events are ignored.
 */
package cn.com.lw.adkit;

import android.view.View;

import cn.com.lw.adk.pager.PagerEventListener;

class PagerListener implements PagerEventListener {
	final PagerView pagerView;

	PagerListener(PagerView pagerView) {
		this.pagerView = pagerView;
	}

	@Override
	public void onPageSelected(int index) {
		((Refreshable) pagerView.items.get(index)).refresh();
		// pageListener must be set through setPageListener before any page is selected, otherwise
		// this call throws NullPointerException.
		pagerView.pageListener.onPageChanged(index);
	}

	@Override
	public void onScrolled(int position, int offset) {
	}

	@Override
	public void onItemClick(View view, int position) {
	}
}
