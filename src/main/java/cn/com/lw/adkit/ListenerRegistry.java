/*
 * Holds one static, process-wide list of AppStateListener objects and passes each download or
 * install event to every held listener, in the order they registered. register skips a listener
 * whose getId equals that of one already held, so ids act as keys. None of the methods
 * synchronizes on the shared list.
 */
package cn.com.lw.adkit;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenerRegistry {

	private static ArrayList listeners = new ArrayList();

	public static void register(AppStateListener li) {

		// An empty registry takes the listener directly, with no duplicate scan.
		if (listeners == null || listeners.size() <= 0) {
			listeners.add(li);
			return;
		}

		boolean isAdded = false;

		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			AppStateListener first = (AppStateListener) it.next();
			// 重複添加过滤
			if (first.getId() == li.getId()) {
				isAdded = true;
				break;
			}

		}

		if (!isAdded) {
			listeners.add(li);
		}

	}

	public static void removeById(int id) {

		if (listeners == null || listeners.size() <= 0) {
			return;
		}

		// Only the first match is removed; register never adds a second listener whose id is
		// already held.
		int removeIndex = -1;

		for (int i = 0; i < listeners.size(); i++) {
			if (((AppStateListener) listeners.get(i)).getId() == id) {
				removeIndex = i;
				break;
			}
		}

		if (removeIndex != -1) {
			listeners.remove(removeIndex);
		}

	}

	public static void clear() {
		if (listeners != null && listeners.size() > 0) {
			listeners.clear();
		}
	}

	/**
	 * A null app is ignored, as is an empty registry; null entries in the list are skipped.
	 */
	public static void notifyDownloadStarted(AdBody app) {
		if (app == null)
			return;
		if (listeners == null || listeners.size() <= 0)
			return;

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {

			AppStateListener stateListener = (AppStateListener) iterator
					.next();
			if (stateListener != null)
				stateListener.onDownloadStarted(app);
		}
	}

	public static void notifyInstalled(AdBody app) {
		if (app == null)
			return;

		if (listeners == null || listeners.size() <= 0)
			return;

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			AppStateListener stateListener = (AppStateListener) iterator
					.next();
			if (stateListener != null)
				stateListener.onInstalled(app);
		}
	}

	/**
	 * Unlike the other two notifiers, this one passes the app on even when it is null.
	 */
	public static void notifyDownloaded(AdBody app) {
		if (listeners == null || listeners.size() <= 0)
			return;

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			AppStateListener stateListener = (AppStateListener) iterator
					.next();
			if (stateListener != null)
				stateListener.onDownloaded(app);
		}
	}

}
