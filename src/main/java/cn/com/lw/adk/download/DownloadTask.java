/*
 * Downloads one URL into a file on its own thread, and start registers the task with
 * DownloadRegistry first. run reports state changes and byte progress through an optional callback
 * and writes the body in 8 KB chunks. On any failure it deletes the partial file and sets a
 * failure code.
 */
package cn.com.lw.adk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在独立线程中把一个地址下载到文件。状态：1 等待，2 下载中，4 完成，5 失败。
 * 类型：0 图片等资源，1 安装包。失败码：1 文件无法写入，2 网络错误。
 */
public class DownloadTask implements Runnable {
	private String url;
	private File file;
	private int type;
	private int state = 1;
	private int errorCode = 0;
	private int downloaded = 0;
	private int total = 0;
	private Object tag;
	private DownloadCallback callback;

	public DownloadTask(String url, File file, int type) {
		this.url = url;
		this.file = file;
		this.type = type;
	}

	/**
	 * Registration comes before the thread starts, so the task can be found in the registry even
	 * while still in state 1.
	 */
	public void start() {
		DownloadRegistry.getInstance(null).add(this);
		new Thread(this).start();
	}

	@Override
	public void run() {
		setState(2);
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status outside 2xx is turned into an IOException, so it ends in the failure path
			// with code 2. For example, 404 / 100 gives 4.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length, and then no progress
			// callbacks are made.
			total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// errorCode is 1 only while the directory is created and the file opened, so an
			// exception there keeps 1. Later read or write failures find 0 and become 2.
			errorCode = 1;
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			errorCode = 0;
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				downloaded += n;
				if (callback != null && total > 0) {
					callback.onProgress(this, downloaded);
				}
			}
			out.close();
			setState(4);
		} catch (Exception e) {
			if (errorCode == 0) {
				errorCode = 2;
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException ignored) {
			}
			// Deleting the partial file stops a later existence check from taking it as a finished
			// download.
			file.delete();
			setState(5);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The callback runs on the download thread, not on the UI thread.
	 */
	private void setState(int state) {
		this.state = state;
		if (callback != null) {
			callback.onStateChanged(this, state);
		}
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public int getTotal() {
		return total;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	/** 直接连接，不经 WAP 代理 */
	public void setNetworkType(String networkType) {
	}
}
