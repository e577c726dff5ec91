/*
 * Each call passes the task itself, so one callback object can serve several downloads.
 */
package cn.com.lw.adk.download;

/**
 * 下载任务的回调：状态变化与进度。
 */
public interface DownloadCallback {
	public void onStateChanged(DownloadTask task, int state);

	public void onProgress(DownloadTask task, long downloadedBytes);
}
