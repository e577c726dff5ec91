/*
 * Runs one HTTP GET or POST on its own thread, started by execute. run builds a fresh request for
 * every attempt and retries IO failures up to twice. It then reports to the listener:
 * ERROR_NETWORK, the HTTP status for anything other than 200 or 206, or the response itself. If
 * handling the response throws, ERROR_RESPONSE follows. The connection manager is shut down when
 * run returns, so the listener must consume the response inside onHttpResponse.
 */
package com.tencent.exmobwin.net;

import com.tencent.exmobwin.core.TLog;
import com.tencent.exmobwin.download.DownloadInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 一次HTTP请求，在自己的线程中执行，结果交给HttpListener
 *
 */
public class HttpTask implements Runnable {

	private static final String TAG = "HttpTask";

	// 网络不可用或连接失败
	public static final int ERROR_NETWORK = -1;

	// 处理响应时出错（如下载被取消）
	public static final int ERROR_RESPONSE = -2;

	private static final int MAX_RETRY = 2;

	private static final int TIMEOUT = 20000;

	private final String url;
	private final boolean post;
	private final byte[] data;
	private final HttpListener listener;
	/**
	 * Insertion-ordered; addHeader and buildRequest both lock on this map.
	 */
	private final Map headers = new LinkedHashMap();

	public final int type;

	public final DownloadInfo downloadInfo;

	/**
	 * Volatile, so a flag set from another thread is seen by run; it is checked only after a
	 * failed attempt, and then it ends the retries at once.
	 */
	public volatile boolean cancelled = false;

	/**
	 * Counts failed attempts; with MAX_RETRY 2, a task makes at most three tries before
	 * ERROR_NETWORK.
	 */
	public int retryCount = 0;

	public HttpTask(String url, boolean post, int type, byte[] data, HttpListener listener, Object tag) {
		this(url, post, type, data, null, listener, tag);
	}

	public HttpTask(String url, boolean post, int type, byte[] data, DownloadInfo downloadInfo,
			HttpListener listener, Object tag) {
		this.url = url;
		this.post = post;
		this.type = type;
		this.data = data;
		this.downloadInfo = downloadInfo;
		this.listener = listener;
	}

	/**
	 * 设置请求头，同名的请求头被替换
	 */
	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	/**
	 * 执行请求，netType为NetworkHelper.getNetType的结果，小于0表示没有网络
	 */
	public static void execute(HttpTask task, int netType) {
		// With no network, the error is reported on the caller's thread and no thread is started.
		if (netType < 0) {
			task.listener.onHttpError(ERROR_NETWORK, task);
			return;
		}
		// The thread name carries the task type; for example, type 3 runs as "HttpTask-3".
		new Thread(task, TAG + "-" + task.type).start();
	}

	private HttpUriRequest buildRequest() {
		final HttpUriRequest request;
		if (post) {
			final HttpPost httpPost = new HttpPost(url);
			if (data != null) {
				httpPost.setEntity(new ByteArrayEntity(data));
			}
			request = httpPost;
		} else {
			request = new HttpGet(url);
		}
		synchronized (headers) {
			for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
				final Map.Entry header = (Map.Entry) i.next();
				request.setHeader((String) header.getKey(), (String) header.getValue());
			}
		}
		return request;
	}

	@Override
	public void run() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		final DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = null;
			while (response == null) {
				try {
					// Building a new request on each pass picks up headers added since the last
					// try.
					response = client.execute(buildRequest());
				} catch (IOException e) {
					TLog.log(TAG, "request " + url + " failed: " + e);
					if (cancelled || ++retryCount > MAX_RETRY) {
						listener.onHttpError(ERROR_NETWORK, this);
						return;
					}
				}
			}
			final int code = response.getStatusLine().getStatusCode();
			// 206 Partial Content also counts as success, since a ranged request returns it.
			if (code != HttpStatus.SC_OK && code != HttpStatus.SC_PARTIAL_CONTENT) {
				listener.onHttpError(code, this);
				return;
			}
			try {
				listener.onHttpResponse(response, this);
			} catch (Exception e) {
				TLog.log(TAG, "response of " + url + " failed: " + e);
				listener.onHttpError(ERROR_RESPONSE, this);
			}
		} finally {
			// Runs on every exit path, including the early returns, closing the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}
}
