/*
 * On the handler thread, shows the latest filtered batch: appends it after the rows already shown,
 * drops the spinner and redraws the list.
 */
package cn.com.lw.adkit;

import java.util.Iterator;

class ListUpdateRunnable implements Runnable {
	final AppListView owner;

	ListUpdateRunnable(AppListView owner) {
		this.owner = owner;
	}

	public void run() {
		for (Iterator iterator = owner.pendingApps.iterator(); iterator
				.hasNext();) {
			AdBody adBody = (AdBody) iterator.next();
			owner.shownApps.add(adBody);
		}
		// The spinner frame is removed on the first update; later removals find no such child.
		owner.removeView(owner.loadingView);
		owner.listView.refreshAdapter();
		owner.listView.resetFooter();
	}
}
