/*
 * Builds an Apache HttpClient with a thread-safe connection manager, but only when the device
 * reports an active, connected network. Otherwise callers get null and must skip the request.
 */
package cn.com.drasator.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

public class HttpClientFactory {

	/**
	 * 没有网络时返回null
	 */
	public static HttpClient createHttpClient(Context context) {
		// getActiveNetworkInfo is null when there is no network at all, so that is checked before
		// isConnected.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		SchemeRegistry registry = new SchemeRegistry();
		// Only the http scheme on port 80 is registered with the manager.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return new DefaultHttpClient(new ThreadSafeClientConnManager(registry));
	}
}
