package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMeng analytics SDK, which can't be had: each call is recorded in {@link #calls}; nothing is
 * sent anywhere.
 */
public class MobclickAgent {
	public static final List<String> calls = new ArrayList<String>();

	public static void update(Context context) {
		calls.add("update");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		calls.add("setUpdateOnlyWifi " + onlyWifi);
	}

	public static void onError(Context context) {
		calls.add("onError");
	}

	public static void onPause(Context context) {
		calls.add("onPause");
	}

	public static void onResume(Context context) {
		calls.add("onResume");
	}

	public static void onEvent(Context context, String event) {
		calls.add("onEvent " + event);
	}
}
