/*
 * Static helpers built on the adkit preferences file, plus a separate adkit_status file that holds
 * per-advert states. Cached lists, their server totals and their fetch times share one type
 * number, which is used in the list, count and time key prefixes. Other helpers find download
 * files on external or private storage, and work out an app's state from installed packages,
 * DownloadRegistry and file presence. They also build install and launch intents, inspect the
 * foreground task and make button drawables. statusPrefs uses the application context saved by
 * getCooId, so getCooId must run before updateStatus.
 */
package cn.com.lw.adkit;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.com.lw.adk.download.DownloadRegistry;
import cn.com.lw.adk.download.DownloadTask;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 组件的工具与本地记录：列表缓存（按服务器广告类型）与其总数、有效期，精灵配置，各广告的状态记录，
 * 下载文件的位置，安装与启动，前台应用的判断，以及几种绘制用的图形。
 */
public class AppUtils {
	/** 列表缓存的有效期 */
	static final long CACHE_PERIOD = 30 * 60 * 1000L;
	public static int defaultVersion = 0;
	private static Context appContext;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("adkit", Context.MODE_PRIVATE);
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel; for example, 5 dp at density 1.5 gives 7.5 + 0.5, which is
		// 8 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String decodeString(String text) {
		return cn.com.lw.adk.c.Codec.decode(text);
	}

	/** 按字面分隔符切分，null 返回 null */
	public static String[] splitString(String text, String separator) {
		if (text == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// Empty pieces between separators are kept but a trailing empty piece is dropped. For
		// example, a,,b, split on a comma gives a, an empty piece and b, and empty text gives an
		// empty array.
		while ((index = text.indexOf(separator, start)) >= 0) {
			parts.add(text.substring(start, index));
			start = index + separator.length();
		}
		if (start < text.length()) {
			parts.add(text.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}

	// ---- 服务器分配的合作编号与渠道

	/** 合作编号；状态记录随之存在该 Context 的应用里 */
	public static String getCooId(Context context) {
		// Stores the application context for statusPrefs as a side effect, which is why this must
		// be called before updateStatus.
		appContext = context.getApplicationContext();
		return prefs(context).getString("cooId", null);
	}

	static void setCooId(Context context, String cooId) {
		prefs(context).edit().putString("cooId", cooId).commit();
	}

	/** 宿主清单 application 的 meta-data "adkit_channel" */
	public static String getChannel(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Returns null when the manifest has no meta-data or no such key, and also when the
			// value is not a String.
			return data == null ? null : data.getString("adkit_channel");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// ---- 各广告的状态：1 点击精灵，2 打开详情，3 开始下载，4 下载完成，5 已安装

	/** 记下状态（只前进，不后退），返回原来的状态 */
	public static synchronized int updateStatus(String cooId, int advertId, int state, boolean flag, int mode) {
		SharedPreferences status = statusPrefs();
		// Records are kept per cooId, mode and advert; for example, cooId abc, mode 1 and advert
		// 42 give abc_1_42.
		String key = cooId + "_" + mode + "_" + advertId;
		int old = status.getInt(key, 0);
		// Only a higher state is written. For example, reporting 3 after 4 leaves 4 stored and
		// returns 4.
		if (state > old) {
			status.edit().putInt(key, state).commit();
		}
		return old;
	}

	private static SharedPreferences statusPrefs() {
		return appContext.getSharedPreferences("adkit_status", Context.MODE_PRIVATE);
	}

	// ---- 精灵配置

	public static AdBody loadConfig(Context context) {
		AdBody config = new AdBody();
		// Falls back to the defaults when no config is stored (parseFields then gets null) or when
		// the stored text does not parse.
		if (!config.parseFields(prefs(context).getString("config", null))) {
			config.type = 0;
			config.title = "APP精品推荐";
			config.style = 1800;
		}
		return config;
	}

	public static void saveConfigPrefs(Context context, AdBody config) {
		prefs(context).edit().putString("config", config.serialize()).commit();
	}

	public static void saveSingleConfig(Context context, AdBody body) {
		prefs(context).edit().putString("single", body.serialize()).commit();
	}

	// ---- 列表缓存，按服务器广告类型：3 游戏，2 软件，8 酷搜，14 精品

	private static void saveList(Context context, int adType, AdBody[] bodies, int offset) {
		JSONArray list = new JSONArray();
		// Offset 0 starts a fresh list that replaces the cache, and a positive offset appends to
		// the stored list. If the stored JSON cannot be read, it is dropped and the new page alone
		// is saved.
		if (offset > 0) {
			try {
				list = new JSONArray(prefs(context).getString("list" + adType, "[]"));
			} catch (Exception e) {
			}
		}
		for (AdBody body : bodies) {
			// Each item is stored as its serialized string inside the JSON array, which loadList
			// reads back with getString.
			list.put(body.serialize());
		}
		prefs(context).edit().putString("list" + adType, list.toString()).commit();
	}

	private static AdBody[] loadList(Context context, int adType) {
		String data = prefs(context).getString("list" + adType, null);
		if (data == null) {
			return null;
		}
		try {
			JSONArray list = new JSONArray(data);
			AdBody[] bodies = new AdBody[list.length()];
			for (int i = 0; i < bodies.length; i++) {
				bodies[i] = new AdBody();
				// The result of parseFields is not checked, so an entry that fails to parse
				// becomes a default AdBody rather than being skipped.
				bodies[i].parseFields(list.getString(i));
			}
			return bodies;
		} catch (Exception e) {
			// Any JSON error turns the whole cache into null, the same as no cache.
			return null;
		}
	}

	private static int countList(Context context, int adType) {
		AdBody[] bodies = loadList(context, adType);
		// Counts cached items by parsing every entry. The server total is kept separately by
		// saveCounter.
		return bodies == null ? 0 : bodies.length;
	}

	public static void saveGameList(Context context, AdBody[] bodies, int offset) {
		// The type numbers here and in the load, count, total and time methods must match the
		// adType that requestAds passes to saveCounter, because they share key prefixes.
		saveList(context, 3, bodies, offset);
	}

	public static void saveSoftwareList(Context context, AdBody[] bodies, int offset) {
		saveList(context, 2, bodies, offset);
	}

	public static void saveKusouList(Context context, AdBody[] bodies, int offset) {
		saveList(context, 8, bodies, offset);
	}

	public static void saveFeaturedList(Context context, AdBody[] bodies, int offset) {
		saveList(context, 14, bodies, offset);
	}

	public static AdBody[] loadSoftwareList(Context context) {
		return loadList(context, 2);
	}

	public static AdBody[] loadGameList(Context context) {
		return loadList(context, 3);
	}

	public static AdBody[] loadKusouList(Context context) {
		return loadList(context, 8);
	}

	public static AdBody[] loadFeaturedList(Context context) {
		return loadList(context, 14);
	}

	public static int countSoftwareList(Context context) {
		return countList(context, 2);
	}

	public static int countGameList(Context context) {
		return countList(context, 3);
	}

	public static int countKusouList(Context context) {
		return countList(context, 8);
	}

	public static int countFeaturedList(Context context) {
		return countList(context, 14);
	}

	/** 服务器给出的某类广告的总条数 */
	static void saveCounter(Context context, int adType, int count) {
		prefs(context).edit().putInt("count" + adType, count).commit();
	}

	public static int getSoftwareTotal(Context context) {
		return prefs(context).getInt("count2", 0);
	}

	public static int getGameTotal(Context context) {
		return prefs(context).getInt("count3", 0);
	}

	public static int getKusouTotal(Context context) {
		return prefs(context).getInt("count8", 0);
	}

	public static int getFeaturedTotal(Context context) {
		return prefs(context).getInt("count14", 0);
	}

	private static boolean isExpired(Context context, int adType) {
		// A type never marked reads time 0 and so counts as expired. Otherwise a fetch stays fresh
		// for 30 minutes; for example, one marked 29 minutes ago gives false.
		return System.currentTimeMillis() - prefs(context).getLong("time" + adType, 0) >= CACHE_PERIOD;
	}

	private static boolean markTime(Context context, int adType) {
		// Returns whether commit wrote the time to storage.
		return prefs(context).edit().putLong("time" + adType, System.currentTimeMillis()).commit();
	}

	/**
	 * Y maps to type 2, Z to 3, Aa to 14 and Ab to 8, the same types the list methods use.
	 */
	public static boolean isTimeYExpired(Context context) {
		return isExpired(context, 2);
	}

	public static boolean isTimeZExpired(Context context) {
		return isExpired(context, 3);
	}

	public static boolean isTimeAaExpired(Context context) {
		return isExpired(context, 14);
	}

	public static boolean isTimeAbExpired(Context context) {
		return isExpired(context, 8);
	}

	public static boolean markTimeY(Context context) {
		return markTime(context, 2);
	}

	public static boolean markTimeZ(Context context) {
		return markTime(context, 3);
	}

	public static boolean markTimeAa(Context context) {
		return markTime(context, 14);
	}

	public static boolean markTimeAb(Context context) {
		return markTime(context, 8);
	}

	// ---- 其他记录

	/** 去掉文件已不存在的下载记录 */
	public static void clearAppRecords(Context context) {
		// All removals go into one editor and are committed once after the scan.
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			// Each download_ entry maps a package name to a file path, as written by
			// recordDownload. String.valueOf turns any value into text, so no cast is needed.
			if (entry.getKey().startsWith("download_") && !new File(String.valueOf(entry.getValue())).exists()) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	public static void recordDownload(Context context, String path, String packageName) {
		prefs(context).edit().putString("download_" + packageName, path).commit();
	}

	/** 列表已取到，可以显示精灵 */
	public static void setPromptShown(Context context, boolean shown) {
		prefs(context).edit().putBoolean("prompt", shown).commit();
	}

	public static boolean isPromptShown(Context context) {
		return prefs(context).getBoolean("prompt", false);
	}

	/** 精灵被拖进了垃圾桶 */
	public static void setSpriteRemoved(Context context, boolean removed) {
		prefs(context).edit().putBoolean("removed", removed).commit();
	}

	static boolean isSpriteRemoved(Context context) {
		return prefs(context).getBoolean("removed", false);
	}

	public static void saveChannelRecords(Context context, AutoNavigation[] channels) {
		JSONArray list = new JSONArray();
		for (AutoNavigation channel : channels) {
			// Fields are joined by newlines, so a null url2 is stored as the text null and
			// loadChannelRecords turns it back into null.
			list.put(channel.name + "\n" + channel.url1 + "\n" + channel.url2);
		}
		prefs(context).edit().putString("channels", list.toString()).commit();
	}

	static AutoNavigation[] loadChannelRecords(Context context) {
		try {
			JSONArray list = new JSONArray(prefs(context).getString("channels", "[]"));
			AutoNavigation[] channels = new AutoNavigation[list.length()];
			for (int i = 0; i < channels.length; i++) {
				// The -1 limit keeps trailing empty fields, so an empty url2 still gives three
				// fields and index 2 exists.
				String[] fields = list.getString(i).split("\n", -1);
				channels[i] = new AutoNavigation();
				channels[i].name = fields[0];
				channels[i].url1 = fields[1];
				channels[i].url2 = "null".equals(fields[2]) ? null : fields[2];
			}
			return channels;
		} catch (Exception e) {
			// One malformed entry makes the whole result null rather than a partial array.
			return null;
		}
	}

	public static void clearChannelRecords(Context context) {
		prefs(context).edit().remove("channels").commit();
	}

	/** 删除存储卡上缓存的横幅图片 */
	public static void deleteSdcardDir() {
		// Works two levels deep: each entry's children are deleted before the entry itself, and
		// File.delete fails on a directory that is still not empty.
		File[] dirs = new File(Environment.getExternalStorageDirectory(), ConfigKeys.cacheDir).listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			File[] files = dirs[i].listFiles();
			for (int j = 0; files != null && j < files.length; j++) {
				files[j].delete();
			}
			dirs[i].delete();
		}
	}

	// ---- 应用状态与文件

	public static List getInstalledPackages(Context context) {
		// Flag 0 asks for basic package info only. getAppStatus casts each item of this raw List
		// to PackageInfo.
		return context.getPackageManager().getInstalledPackages(0);
	}

	/** 0 未下载，1 正在下载，2 已下载待安装，4 已安装 */
	public static int getAppStatus(Context context, AdBody body, List packages) {
		// An installed package wins first, then a task in state 2, then the file's presence. A
		// task still waiting in state 1 is therefore reported through the file check.
		for (Object info : packages) {
			if (((PackageInfo) info).packageName.equals(body.apkPackage)) {
				return 4;
			}
		}
		// Tasks are matched by File equality with this path, so a download started for any other
		// path is not seen.
		File file = getDownloadFile(context, getFileName(body), body.advertId, body.mode);
		// The no-argument getInstance is null until DownloadRegistry.getInstance(Context) has run,
		// for example from DownloadTask.start. The task scan is skipped in that case.
		DownloadRegistry manager = DownloadRegistry.getInstance();
		if (manager != null) {
			for (DownloadTask task : manager.getTasks()) {
				if (task.getFile().equals(file) && task.getState() == 2) {
					return 1;
				}
			}
		}
		// A file that exists without a running task counts as downloaded.
		return file.exists() ? 2 : 0;
	}

	public static String getDirByType(int mode) {
		// Mode 2 uses the cache directory, and every other mode uses the apps folder under appDir.
		return mode == 2 ? ConfigKeys.cacheDir : ConfigKeys.appDir + "apps/";
	}

	public static File getDownloadFile(Context context, String name, int advertId, int mode) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Example: advert 42 in mode 1 maps to appDir, then apps/42/, then the name, on
			// external storage.
			return new File(Environment.getExternalStorageDirectory(), getDirByType(mode) + advertId + "/" + name);
		}
		// Without mounted external storage the file goes under the app's private data path with no
		// mode folder, so all modes share one directory per advert.
		return new File("/data/data/" + context.getPackageName() + "/" + advertId + "/" + name);
	}

	public static String getFileName(AdBody body) {
		return body.apkPackage + ".apk";
	}

	public static String getFileNameNoExt(String url) {
		// Example: a path ending in /app.v2.apk gives app.v2. A name like .hidden is returned
		// whole, because the dot must be past index 0.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** 存储卡的可用空间（KB），未挂载时为 0 */
	public static long getAvailableStorageKb() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		// getUsableSpace gives bytes, so dividing by 1024 gives KB; for example, 2097152 bytes
		// gives 2048.
		return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
	}

	/** 已安装：存储卡上的安装包保留并返回 true；没有存储卡时返回 false，由调用者删除私有目录中的安装包 */
	public static boolean markInstalled(Context context, String fileName, int advertId, boolean installed, int mode) {
		// The installed flag is stored per mode and advert whether or not storage is mounted.
		prefs(context).edit().putBoolean("installed_" + mode + "_" + advertId, installed).commit();
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Intent getInstallIntent(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system route the file to its installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK is needed when the intent is started from a context that is not
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void installApk(Context context, String path, String packageName) {
		context.startActivity(getInstallIntent(context, new File(path)));
	}

	public static Intent getLaunchIntent(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a package that is not installed or has no
		// launcher activity, and launchApp then does nothing.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = getLaunchIntent(context, packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/** 详情页开始下载时的状态栏提示（与下载进度同一条通知） */
	public static void showNotification(Context context, Intent intent, int id, AdBody body, int version,
			boolean ongoing, boolean autoCancel) {
		NetworkHelper.showNotification(context, android.R.drawable.stat_sys_download, "正在下载...", body.advertId,
				Notification.FLAG_AUTO_CANCEL, intent != null ? intent : new Intent(), body.apkName, 0, body.mode);
	}

	// ---- 前台应用

	private static String getTopPackage(Context context) {
		// Asks only for the top task.
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		// Null or empty results give null, which no package name equals, so callers treat it as
		// not on top.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	public static boolean isLauncherOnTop(Context context) {
		String top = getTopPackage(context);
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Checks every activity that answers the home intent, so any installed launcher counts,
		// not only the default one.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
			if (info.activityInfo.packageName.equals(top)) {
				return true;
			}
		}
		return false;
	}

	/** 前台是宿主应用或桌面 */
	public static boolean isAppOnTop(Context context) {
		// The host package name is the receiver of equals, so a null top package simply gives
		// false.
		return context.getPackageName().equals(getTopPackage(context)) || isLauncherOnTop(context);
	}

	/** 下载后前台的情形：6 安装界面，7 回到桌面，0 其他 */
	public static int getTopActivityType(Context context) {
		String top = getTopPackage(context);
		// Matches on a substring of the package name, so any package whose name contains
		// packageinstaller gives 6.
		if (top != null && top.contains("packageinstaller")) {
			return 6;
		}
		return isLauncherOnTop(context) ? 7 : 0;
	}

	// ---- 设备

	public static int getScreenDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static String getSubscriberId(Context context) {
		// Needs the READ_PHONE_STATE permission.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 only when the package manager does not know this package.
			return 0;
		}
	}

	public static boolean isDebuggable(Context context) {
		// Tests the debuggable bit in the host app's flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// ---- 图形

	/** 按饱和度去色（0 为灰度） */
	public static Drawable toGrayscale(Drawable drawable, float saturation) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);
		// mutate keeps the filter off other drawables that share the same constant state, such as
		// another view using the same resource.
		drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
		return drawable;
	}

	/** 详情页的下载按钮：绿色圆角，按下时变深 */
	public static Drawable createButtonDrawable(Context context) {
		// 5 dp gives 8 px at density 1.5 through dpToPx's rounding.
		float radius = dpToPx(context, 5);
		GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xff74cb4e, 0xff3aae08 });
		normal.setCornerRadius(radius);
		GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xff3aae08, 0xff2a8e00 });
		pressed.setCornerRadius(radius);
		StateListDrawable drawable = new StateListDrawable();
		// The pressed state must be added before the empty state set, because the first matching
		// set wins and the empty set matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	/** 按下时显示该颜色，平时透明 */
	public static Drawable createStateDrawable(Context context, int pressedColor) {
		// A normal color of 0 is fully transparent.
		return createStateDrawable(context, 0x00000000, pressedColor);
	}

	public static Drawable createStateDrawable(Context context, int normalColor, int pressedColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		drawable.addState(new int[] {}, new ColorDrawable(normalColor));
		return drawable;
	}
}
