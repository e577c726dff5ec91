/*
 * Logs each activity's resume and pause at debug level, using the activity's simple class name.
 */
package com.nd.dianjin.other;

import android.app.Activity;

/**
 * 界面的显示统计
 */
public class ActivityStatistics {

	public static void onResume(Activity activity) {
		Logger.debug("ActivityStatistics", "resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Logger.debug("ActivityStatistics", "pause " + activity.getClass().getSimpleName());
	}
}
