package com.nd.dianjin.other;

import android.content.Context;
import android.text.TextUtils;

/**
 * 各类型(0 全部/Banner, 1 应用, 2 游戏)的应用列表缓存
 */
public class AppListCache {

	/** 设置初始化后(有保存位置)缓存可用 */
	public static boolean isAvailable(Context context) {
		return !TextUtils.isEmpty(AppSettings.getInstance().objectCachePath);
	}
}
