/*
 * Process-wide lists of AppInfo keyed by type (0, 1, 2), plus the server total for each type. The
 * lists are created once and then only filled, so adapters holding them see later changes. save
 * writes a snapshot to the object cache file. load restores that snapshot only when every list is
 * empty, then refreshes each app's install state from download records and installed packages.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.text.TextUtils;

import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 各类型(0 全部/Banner, 1 应用, 2 游戏)的应用列表与服务器上的总数;
 * 列表对象不变, 推荐墙的适配器直接显示它们。
 */
public class AppListCache {

	/**
	 * Lists are created on first request and never replaced, so references callers hold stay
	 * valid.
	 */
	private static final HashMap<Integer, List<AppInfo>> lists = new HashMap<Integer, List<AppInfo>>();
	private static final HashMap<Integer, Integer> totals = new HashMap<Integer, Integer>();

	/**
	 * Synchronized so two threads asking for the same new type still share one list.
	 */
	public static synchronized List<AppInfo> getAppList(int type) {
		List<AppInfo> list = lists.get(type);
		if (list == null) {
			list = new ArrayList<AppInfo>();
			lists.put(type, list);
		}
		return list;
	}

	public static int getTotalCount(int type) {
		Integer total = totals.get(type);
		return total == null ? 0 : total;
	}

	public static void setTotalCount(int type, int total) {
		totals.put(type, total);
	}

	/** 服务器上还有未取的应用 */
	public static boolean needsReload(int type) {
		// For example, 20 cached apps against a total of 35 means more pages are still to be
		// fetched; with no total recorded, the total counts as 0 and this is false.
		return getAppList(type).size() < getTotalCount(type);
	}

	/** 设置初始化后(有保存位置)缓存可用 */
	public static boolean isAvailable(Context context) {
		return !TextUtils.isEmpty(AppSettings.getInstance().objectCachePath);
	}

	public static void save(Context context) {
		// Lists are saved under keys 0 to 2 and the totals map under key -1.
		HashMap<Integer, Serializable> saved = new HashMap<Integer, Serializable>();
		for (int type = 0; type <= 2; type++) {
			// Copies are saved so that the written snapshot does not change while the live lists
			// do.
			saved.put(type, new ArrayList<AppInfo>(getAppList(type)));
		}
		saved.put(-1, new HashMap<Integer, Integer>(totals));
		ObjectCacheUtils.writeObject(getCachePath(), saved);
	}

	/**
	 * 列表为空时读回保存的列表, 再按下载记录与已安装的应用更新各应用的状态
	 */
	@SuppressWarnings("unchecked")
	public static void load(Context context) {
		Object saved = ObjectCacheUtils.readObject(getCachePath());
		// Restoring only when all three lists are empty keeps a saved snapshot from overwriting or
		// duplicating data already fetched. Any result that is not a HashMap is ignored.
		if (saved instanceof HashMap && getAppList(0).isEmpty() && getAppList(1).isEmpty() && getAppList(2).isEmpty()) {
			HashMap<Integer, Object> map = (HashMap<Integer, Object>) saved;
			for (int type = 0; type <= 2; type++) {
				getAppList(type).addAll((List<AppInfo>) map.get(type));
			}
			totals.putAll((HashMap<Integer, Integer>) map.get(-1));
		}
		// Every cached app is re-synced even when nothing was restored, so installs and uninstalls
		// made since the last sync are picked up.
		for (int type = 0; type <= 2; type++) {
			for (AppInfo app : getAppList(type)) {
				syncAppInfo(context, app);
			}
		}
	}

	/**
	 * Precedence: a download record that is not yet installed wins. Otherwise the installed
	 * package decides between CAN_UPDATE and INSTALLED. Otherwise the app goes back to not
	 * installed with progress 0.
	 */
	public static void syncAppInfo(Context context, AppInfo app) {
		AppInfo record = DownloadListDataManager.getInstance().getDownloadBeanByUrl(app.getDownloadUrl());
		// A record already marked installed is skipped, so the real package check below decides
		// between installed and updatable.
		if (record != null && record.getAppInstallState() != AppInstallState.APP_INSTALLED) {
			app.setAppInstallState(record.getAppInstallState());
			app.setProgress(record.getProgress());
		} else if (AppUtil.isInstalled(context, app.getPackageName())) {
			app.setAppInstallState(AppUtil.hasUpdate(context, app) ? AppInstallState.APP_CAN_UPDATE
					: AppInstallState.APP_INSTALLED);
		} else {
			app.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			app.setProgress(0);
		}
	}

	/** 下载记录的应用已安装或已卸载时更新记录 */
	public static void updateDownloadInfo(Context context, AppInfo info) {
		boolean installed = AppUtil.isInstalled(context, info.getPackageName());
		// Only these two transitions occur. For example, a downloaded package that is now
		// installed becomes INSTALLED, and an installed app that has been removed becomes
		// downloaded-but-not-installed. Any other state is left alone.
		if (installed && info.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
			info.setAppInstallState(AppInstallState.APP_INSTALLED);
		} else if (!installed && info.getAppInstallState() == AppInstallState.APP_INSTALLED) {
			info.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		}
	}

	/** 列表或下载记录里下载地址为url的应用 */
	public static AppInfo findByUrl(String url) {
		// The type lists are searched in order 0, 1, 2, and the first match wins, so an app listed
		// under several types resolves to its type-0 entry.
		for (int type = 0; type <= 2; type++) {
			for (AppInfo app : getAppList(type)) {
				if (app.getDownloadUrl().equals(url)) {
					return app;
				}
			}
		}
		// Falls back to the download records, which may return an app no longer present in any
		// list.
		return DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
	}

	/** 安装包已不在时回到未下载 */
	public static void handleInstallFailed(Context context, AppInfo app) {
		app.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
		app.setProgress(0);
	}

	private static String getCachePath() {
		String path = AppSettings.getInstance().objectCachePath;
		// With no cache path configured this returns null, and the cache file name is the
		// configured path plus a fixed suffix.
		return path == null ? null : path + "_apps";
	}
}
