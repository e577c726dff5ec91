package cn.com.lw.km.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import cn.com.drasator.util.HttpClientFactory;

/**
 * 下载图片, 媒体文件到本地
 * 
 */
public class AssetDownloader {
	private static AssetDownloader instance;

	public static synchronized AssetDownloader getInstance() {
		if (instance == null) {
			instance = new AssetDownloader();
		}
		return instance;
	}

	/**
	 * 后台下载, 结束后回调
	 */
	public void download(final Context context, final String url, final int id, final DownloadCallback callback, final File target) {
		new Thread() {
			public void run() {
				fetch(context, url, target);
				// The callback runs on the worker thread even when fetch failed, so the receiver
				// must check the file itself.
				callback.onDownloaded(id, target);
			}
		}.start();
	}

	/**
	 * 在当前线程下载, 文件已存在时不再下载; 先写临时文件再改名
	 */
	public boolean fetch(Context context, String url, File target) {
		// An existing file counts as success without any check. Partial data never sits at target
		// because it is written to .part first.
		if (target.exists())
			return true;
		HttpClient client = HttpClientFactory.createHttpClient(context);
		if (client == null)
			return false;
		File part = new File(target.getPath() + ".part");
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			// A non-2xx status fails before the directory or part file is created.
			if (response.getStatusLine().getStatusCode() / 100 != 2)
				return false;
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(part);
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			// If the rename fails, the result is false and the .part file stays.
			return part.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
			return false;
		}
	}
}
