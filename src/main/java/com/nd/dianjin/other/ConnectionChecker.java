/*
 * Process-wide singleton that reads the wifi-only download preference. It keeps the application
 * context and reads the preference again on each call, defaulting to false.
 */
package com.nd.dianjin.other;

import android.content.Context;

/**
 * 下载的网络设置
 */
public class ConnectionChecker {

	private static ConnectionChecker instance;
	private final Context context;

	private ConnectionChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ConnectionChecker getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionChecker(context);
		}
		return instance;
	}

	/** 用户设置了只在WIFI下下载 */
	public boolean isWifiOnly() {
		return context.getSharedPreferences("dianjin_settings", Context.MODE_PRIVATE).getBoolean("wifi_only", false);
	}
}
