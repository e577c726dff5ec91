package com.tencent.spotmobwin;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only stand-in of the spot plug-in's entry class. The plug-in's dex can't load on the JVM, so the
 * DexClassLoader over the downloaded jar finds this class through its parent (the test classpath); it keeps
 * the calls that SpotPluginManager makes by reflection.
 */
public final class SpotAdManager {
	/**
	 * A thread-safe list, because the calls may arrive on threads other than the test's.
	 */
	public static final List<String> CALLS = new CopyOnWriteArrayList<>();

	/**
	 * Package-private and static. The reflective lookups in SpotPluginManager must find exactly
	 * these signatures.
	 */
	static void init(Context context, String appId, String appSecret, Handler handler) {
		CALLS.add("init " + appId + " " + appSecret);
	}

	static void showSpotAd(Context context, Object listener) {
		CALLS.add("show " + listener);
	}

	static void destroy() {
		CALLS.add("destroy");
	}
}
