/*
 * Holds process-wide registration state. init stores the context and app key once, and register
 * queues callbacks until a response exists. The first queued callback starts the request through a
 * RetryHandler message, and once a response is cached, later callers receive it immediately.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;

public class RegisterManager {

	Context context = null;
	String appKey = null;
	byte[] response = null;
	
	Handler handler = null;
	int retryCount = 0;

	private RegisterManager() {
	}

	private static RegisterManager instance;

	public static RegisterManager getInstance() {
		if (instance == null) {
			synchronized (RegisterManager.class) {
				if (instance == null) {
					instance = new RegisterManager();
				}
			}
		}
		return instance;
	}

	public void init(Context context, String appKey) {
		// Ignored after the first successful init, and skipped entirely while AppListCache reports
		// unavailable.
		if (context != null && appKey != null && this.appKey == null) {
			boolean isAvailable = AppListCache.isAvailable(context);
			if (isAvailable) {
				this.context = context;
				this.appKey = appKey;
				callbacks.clear();
			}
		}
	}

	private LinkedList<ResultCallback> callbacks = new LinkedList<ResultCallback>();

	public static boolean loading = false;
	
	public void register(ResultCallback callback) {
		loading = false;
		if (response != null) {
			callback.onResult(response);
		} else {
			callbacks.add(callback);
			// only the first pending callback starts the request
			if (callbacks.size() == 1) {
				handler = new RetryHandler(this);
				handler.sendEmptyMessage(0);
			}
		}
	}

	final ResultCallback createCallback() {
		return new RegisterCallback(this);
	}
	
	/**
	 * Delivers the data to every queued callback, then empties the queue.
	 */
	void dispatchResponse(byte[] data) {
		for(ResultCallback callback: callbacks) {
			callback.onResult(data);
		}
		callbacks.clear();
	}
	
}
