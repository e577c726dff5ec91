/*
 * Passes each download a WebView requests to the shared DownloadManager by URL only; the other
 * arguments are not passed on.
 */
package com.nd.dianjin.other;

import android.content.Context;

/**
 * 网页里的下载交给通知栏下载
 */
public class DownloadListenerHandler implements android.webkit.DownloadListener {

	final Context context;

	public DownloadListenerHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		DownloadManager.getInstance(context.getApplicationContext()).startDownload(url);
	}
}
