/*
 * Static helpers for the external storage state and for taking a file name from a URL.
 */
package com.nd.dianjin.other;

import android.os.Environment;

/**
 * SD卡与文件名
 */
public class StorageUtil {

	public static String getFileName(String url) {
		// Keeps the text after the last '/', or the whole string when there is none; for example,
		// "a/b/c.apk" gives "c.apk".
		return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
