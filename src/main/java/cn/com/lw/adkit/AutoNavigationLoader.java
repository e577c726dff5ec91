/*
 * Fetches category entries on its own thread, which the constructor starts, so creating the object
 * begins the work at once. The thread calls AppUtils.deleteSdcardDir, then saves the entries, or
 * clears the stored channel records when the fetch returns null. Both DownloadCallback methods do
 * nothing.
 */
package cn.com.lw.adkit;

import android.content.Context;

import cn.com.lw.adk.download.DownloadCallback;
import cn.com.lw.adk.download.DownloadTask;

public class AutoNavigationLoader implements DownloadCallback, Runnable {

	private Context context;

	public AutoNavigationLoader(Context context) {
		this.context = context;
		// context is assigned before the thread starts, so run() sees it.
		new Thread(this).start();
	}

	@Override
	public void onProgress(DownloadTask task, long downloadedBytes) {
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		switch (state) {
		default:
			return;
		}
	}

	@Override
	public void run() {
		AutoNavigation[] channels = AdRequestClient.getInstance(this.context).requestCategories();
		AppUtils.deleteSdcardDir();
		if (channels != null) {
			AppUtils.saveChannelRecords(context, channels);
		} else {
			AppUtils.clearChannelRecords(context);
		}

	}
}
