package cn.com.lw.adkit;

import android.view.View;
import android.widget.TextView;

class FooterClickListener implements android.view.View.OnClickListener {
	final LoadMoreListView listView;

	FooterClickListener(final LoadMoreListView listView) {
		super();
		this.listView = listView;

	}

	@Override
	public void onClick(View v) {
		if (!listView.loading) {

			((TextView) v).setText("");

			listView.loadNextPage();
		}
	}
}
