/*
 * Sends messages to Android's debug log under a single fixed tag.
 */
package cn.com.lw.adk.c;

import android.util.Log;

/**
 * 广告组件的日志。
 */
public class Logger {
	public static void log(String message) {
		Log.d("k_log", message);
	}
}
