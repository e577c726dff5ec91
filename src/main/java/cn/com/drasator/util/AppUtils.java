/*
 * Android helpers: one converts dip to pixels using the screen density, and one creates a
 * directory path before returning a File inside it.
 */
package cn.com.drasator.util;

import android.content.Context;

import java.io.File;

public class AppUtils {

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dip at density
		// 1.5 gives 15.5, which becomes 15, while 11 dip gives 17.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 建好目录, 返回其中的文件(不创建文件)
	 */
	public static File getOrCreateFile(Context context, String dir, String name) {
		File folder = new File(dir);
		// The result of mkdirs is ignored, so a directory that cannot be created still yields a
		// File under that path.
		folder.mkdirs();
		return new File(folder, name);
	}
}
