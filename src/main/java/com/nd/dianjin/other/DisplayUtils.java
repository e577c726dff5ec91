/*
 * Returns the default display from the window service. Proxy detection is true whenever the system
 * reports a non-empty default proxy host.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * 是否经代理(如cmwap)上网
	 */
	public static boolean isProxyNetwork(Context context) {
		return !TextUtils.isEmpty(Proxy.getDefaultHost());
	}
}
