/*
 * Shares one DefaultHttpClient and one HttpContext across all web service calls, so state kept by
 * either carries over between requests.
 */
package com.nd.dianjin.other;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Web服务共用的HTTP连接
 */
public class ConnectionHolder {

	private static ConnectionHolder instance;
	private final DefaultHttpClient client = new DefaultHttpClient();
	private final HttpContext context = new BasicHttpContext();

	public static synchronized ConnectionHolder getInstance() {
		if (instance == null) {
			instance = new ConnectionHolder();
		}
		return instance;
	}

	public HttpRequestRetryHandler getHttpRequestRetryHandler() {
		return client.getHttpRequestRetryHandler();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// Every request runs with the shared context rather than a new one per call.
		return client.execute(request, context);
	}

	public HttpContext getContext() {
		return context;
	}

	/**
	 * Only closes expired connections; the client stays usable afterwards.
	 */
	public void release() {
		client.getConnectionManager().closeExpiredConnections();
	}
}
