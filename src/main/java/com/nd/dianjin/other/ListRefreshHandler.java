/*
 * Main-thread handler that, on message 1, scrolls the owner's list so the bottom of the expanded
 * item's parent view comes into sight.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 展开的应用条目被遮住时滚动列表
 */
class ListRefreshHandler extends Handler {

	final OfferAppListController owner;

	ListRefreshHandler(OfferAppListController owner) {
		// Bound to the main looper, so the scrolling runs on the UI thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		View expanded = owner.getAdapter().getExpandedView();
		if (msg.what == 1 && expanded != null && expanded.getParent() instanceof View) {
			// How far the parent's bottom lies past the list's height; for example, a bottom of
			// 900 in an 800-high list scrolls by 100 over 300 ms.
			int hidden = ((View) expanded.getParent()).getBottom() - owner.listView.getHeight();
			if (hidden > 0) {
				owner.listView.smoothScrollBy(hidden, 300);
			}
		}
	}
}
