/*
 * On the list's handler, appends the latest filtered batch to the displayed results, hides the
 * spinner and redraws the list.
 */
package cn.com.lw.adkit;

import android.view.View;

import java.util.Iterator;

class SearchUpdateRunnable implements Runnable {
	final SearchListView list;

	SearchUpdateRunnable(SearchListView list) {
		this.list = list;
	}

	public void run() {
		// Reads list.results when it runs, so it shows the batch that filterAndShow stored most
		// recently.
		for (Iterator iterator = list.results.iterator(); iterator
				.hasNext();) {
			AdBody adBody = (AdBody) iterator.next();
			list.displayed.add(adBody);
		}
		list.loadingView.setVisibility(View.GONE);
		list.listView.refreshAdapter();
		list.listView.resetFooter();
	}
}
