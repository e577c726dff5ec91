/*
 * Keeps one serialized AdBody per package name in its own preferences file, under t_ plus the
 * package. track writes the entry, findRecord reads it back and removeRecord drops it. findRecord
 * returns null when nothing is stored or when parseFields rejects the stored text.
 */
package cn.com.lw.adk.c;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.lw.adkit.AdBody;

/**
 * 记录经组件下载的应用（按包名），安装后用来找回对应的广告。
 */
public class Tracker {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("adkit_tracker", Context.MODE_PRIVATE);
	}

	public static void track(Context context, AdBody body) {
		prefs(context).edit().putString("t_" + body.apkPackage, body.serialize()).commit();
	}

	public static AdBody findRecord(Context context, String packageName) {
		String data = prefs(context).getString("t_" + packageName, null);
		AdBody body = new AdBody();
		return data != null && body.parseFields(data) ? body : null;
	}

	/** 已安装：不再等待 */
	public static void removeRecord(Context context, AdBody body) {
		prefs(context).edit().remove("t_" + body.apkPackage).commit();
	}
}
