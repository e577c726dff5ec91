/*
 * Tracks whether the device has a connected active network and tells a listener when that changes.
 * register() first records the current state in the static flag and then subscribes to
 * connectivity broadcasts. Each broadcast checks again and calls the listener only if the result
 * differs from the flag. The flag is static, so every instance shares it. unregister() must only
 * follow register() on the same context.
 */
package com.tencent.exmobwin.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络连接的变化
 *
 */
public class NetworkHelper {

	// 最近一次得知的网络状态
	public static boolean networkEnabled = true;

	private final Context context;

	private NetworkListener listener = null;

	/**
	 * Compares against the shared static flag, so a change already recorded by another instance is
	 * not reported again here.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final boolean available = isNetworkAvailable();
			if (available != networkEnabled) {
				networkEnabled = available;
				if (listener != null) {
					listener.onNetworkChanged(available);
				}
			}
		}
	};

	public NetworkHelper(Context context) {
		this.context = context;
	}

	public void setListener(NetworkListener listener) {
		this.listener = listener;
	}

	public void register() {
		// Taking the baseline before registering means the first broadcast is compared with the
		// current state, not with a stale value.
		networkEnabled = isNetworkAvailable();
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregister() {
		context.unregisterReceiver(receiver);
	}

	public boolean isNetworkAvailable() {
		// The test is >= 0 because TYPE_MOBILE is 0, so a mobile connection still counts as
		// available.
		return getNetType(context) >= 0;
	}

	/**
	 * 当前连接的网络类型（ConnectivityManager.TYPE_*），没有网络时返回-1
	 */
	public static int getNetType(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not connected is treated as no network.
		return (info != null && info.isConnected()) ? info.getType() : -1;
	}
}
