package cn.com.lw.adkit;

import android.view.View;
import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
	final LoadMoreListView listView;

	ScrollListener(final LoadMoreListView listView) {
		super();
		this.listView = listView;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (listView.loading == false && listView.scrollState != SCROLL_STATE_IDLE) {

			// 滚动到最后一项时加载下一页
			if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
				listView.footerText.setVisibility(View.GONE);
				if (listView.source.getLoadedCount() < listView.source.getTotalCount())
					listView.loadNextPage();
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listView.scrollState = scrollState;
	}
}
