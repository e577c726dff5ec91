/*
 * Thin logging wrapper: log writes at info level and d at debug level through android.util.Log.
 */
package com.tencent.exmobwin.core;

import android.util.Log;

/**
 * 插件框架的日志输出
 *
 */
public class TLog {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
