/*
 * Passes a finished icon download back to the list by posting an ImageLoadTask, carrying the file
 * and position, to the given handler.
 */
package cn.com.drasator.util;

import android.os.Handler;

import java.io.File;

import cn.com.lw.km.download.DownloadCallback;

/**
 * 下载回调
 * 
 */
class IconDownloadCallback implements DownloadCallback {
	final Handler handler;
	final ImageListAdapter adapter;

	/**
	 * 初始化
	 */
	IconDownloadCallback(ImageListAdapter adapter, Handler handler) {
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public void onDownloaded(int position, File target) {
		this.handler.post(new ImageLoadTask(this, target, position));
	}
}
