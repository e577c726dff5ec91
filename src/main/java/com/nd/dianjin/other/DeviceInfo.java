package com.nd.dianjin.other;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

	/** 屏幕宽高(像素) */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The values follow the current orientation, so width and height swap on rotation.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
