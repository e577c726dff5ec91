package cn.com.drasator.util;

import android.content.Context;

/**
 * 未发出的动作上报
 * 
 */
public class AdStore2 {

	public static void addAd(Context context, String key) {
		AdStore.keep(context, AdStore.ACTIONS, key);
	}
}
