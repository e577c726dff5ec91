package cn.com.lw.adkit;

import android.content.Context;

import cn.com.lw.adk.download.DownloadCallback;
import cn.com.lw.adk.download.DownloadTask;

public class AutoNavigationLoader implements DownloadCallback, Runnable {

	private Context context;

	public AutoNavigationLoader(Context context) {
		this.context = context;
		new Thread(this).start();
	}

	@Override
	public void onProgress(DownloadTask task, long vlong) {
	}

	@Override
	public void onStateChanged(DownloadTask task, int vi) {
		switch (vi) {
		default:
			return;
		}
	}

	@Override
	public void run() {
		AutoNavigation[] adbody = AdRequestClient.getInstance(this.context).requestCategories();
		AppUtils.deleteSdcardDir();
		if (adbody != null) {
			AppUtils.saveChannelRecords(context, adbody);
		} else {
			AppUtils.clearChannelRecords(context);
		}

	}
}
