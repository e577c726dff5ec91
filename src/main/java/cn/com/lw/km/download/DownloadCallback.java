/*
 * Called once per download with the id and target file; a single method covers both success and
 * failure.
 */
package cn.com.lw.km.download;

import java.io.File;

/**
 * 下载结束(成败都回调, 回调方看文件是否存在)
 * 
 */
public interface DownloadCallback {
	void onDownloaded(int id, File file);
}
