/*
 * Callbacks for a download task's progress, its preparation, and its finish with an error code.
 */
package com.nd.dianjin.other;

/**
 * 下载任务的事件
 */
public interface DownloadListener {

	void onProgress(DownloadTask task);

	void onPrepared(DownloadTask task);

	void onFinished(DownloadTask task, int errorCode);
}
