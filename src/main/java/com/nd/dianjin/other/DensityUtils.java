/*
 * Converts dip to pixels rounded to the nearest pixel: 10 dip at density 1.5 gives 15.5, which
 * truncates to 15. Also formats byte sizes.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.format.Formatter;

/**
 * dip换算与文件大小显示
 */
public class DensityUtils {

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
