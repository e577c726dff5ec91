/*
 * Helpers for installed packages: a static cache of the install list, a version comparison for
 * update checks, a lookup of an app's last update time, and launching the system installer for a
 * downloaded APK. addPackage, removePackage and isInstalled share the cache; each first fills it
 * from PackageManager when it is null or empty. refreshPackages replaces the cache using
 * DianJinPlatform.sContext. hasUpdate compares the installed versionName with the offered version
 * through isOlderVersion.
 */
package com.nd.dianjin.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;

import java.io.File;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class AppUtil {

	/**
	 * The cached install list. Null or empty means it is not loaded yet; between refreshes,
	 * addPackage and removePackage change it in place.
	 */
	private static List<PackageInfo> installedPackages = null;

	/**
	 * 添加packageName到列表
	 */
	public static void addPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		if (installedPackages == null || installedPackages.size() == 0) {
			installedPackages = pm.getInstalledPackages(0);
		}
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			// A package that is found is appended even if it is already listed, so the list can
			// hold duplicates. A missing package is only printed.
			installedPackages.add(packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从列表中删除packageName
	 */
	public static void removePackage(Context context, String packageName) {
		if (installedPackages == null || installedPackages.size() == 0) {
			installedPackages = context.getPackageManager()
					.getInstalledPackages(0);
		}
		// Uses an explicit iterator so entries can be removed during the loop; every entry whose
		// name equals packageName exactly is dropped.
		for (Iterator<PackageInfo> iterator = installedPackages.iterator(); iterator
				.hasNext();) {
			PackageInfo packageInfo = iterator.next();
			if (packageInfo.packageName.equals(packageName)) {
				iterator.remove();
			}
		}
	}

	/**
	 * 获取应用列表信息
	 */
	public static void refreshPackages() {
		PackageManager pm = DianJinPlatform.sContext.getPackageManager();
		installedPackages = pm.getInstalledPackages(0);
	}

	/**
	 * 根据包名返回true包已经安装，反之
	 */
	public static boolean isInstalled(Context context, String packageName) {
		if (installedPackages == null || installedPackages.size() == 0) {
			installedPackages = context.getPackageManager()
					.getInstalledPackages(0);
		}
		for (PackageInfo packageInfo : installedPackages) {
			// Matching here ignores case, whereas removePackage compares names exactly.
			if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否有更新
	 */
	public static boolean hasUpdate(Context context, AppInfo data) {
		boolean canUpdate = false;
		PackageManager pm = context.getPackageManager();
		String packageName = data.getPackageName();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			// Any failure, including the package not being installed, leaves the result false.
			canUpdate = isOlderVersion(packageInfo.versionName,
					data.getVersion());
		} catch (Exception e) {
			Logger.debug("AppUtil", e.toString());
		}
		return canUpdate;
	}

	/**
	 * 判断版本号是否是旧版本
	 */
	private static boolean isOlderVersion(String currentVersion,
			String nextVersion) {
		if (TextUtils.isEmpty(currentVersion)
				|| TextUtils.isEmpty(nextVersion)) {
			return false;
		}
		// Returns true when nextVersion is higher. Both strings are trimmed and stripped of
		// letters, then compared dot-separated part by part as integers, and the first unequal
		// part decides. For example, "1.2" vs "1.10" ties on 1, then 2 < 10 gives true.
		currentVersion = currentVersion.trim();
		nextVersion = nextVersion.trim();
		// 替换字符串中的字母
		currentVersion = stripLetters(currentVersion);
		nextVersion = stripLetters(nextVersion);

		int i1 = 0;
		int i2 = 0;
		int n1 = 0;
		int n2 = 0;
		// The loop runs until the current version has no more dots. If all parts tie and only the
		// next version has more parts, the result is true: "1.2" vs "1.2.1" returns true at the
		// second part. In the reverse case, "1.2.1" vs "1.2", the loop sees i2 == -1 on the next
		// pass and returns false.
		while (i1 != -1) {
			if (i2 == -1) {

				return false;
			}
			try {
				i1 = currentVersion.indexOf(".", n1);
				i2 = nextVersion.indexOf(".", n2);

				int part2;
				if (i2 == -1) {
					part2 = Integer.valueOf(nextVersion.substring(n2));
				} else {
					part2 = Integer.valueOf(nextVersion.substring(n2, i2));
				}

				int part1;
				if (i1 == -1) {
					part1 = Integer.valueOf(currentVersion.substring(n1));
				} else {
					part1 = Integer.valueOf(currentVersion.substring(n1, i1));
				}

				if (part1 < part2) {
					return true;
				} else if (part1 > part2) {
					return false;
				}
				// 表示是同一版本号
				if (i1 == -1 && i2 != -1) {
					// 新版本号还有更多的段
					return true;
				}
				n1 = i1 + 1;
				n2 = i2 + 1;
			} catch (Exception e) {
				Logger.debug("tag", e.getMessage());
				break;
			}
		}
		return false;
	}

	public static String stripLetters(String source) {
		// Removes every ASCII letter, so "2.1b3" becomes "2.13".
		return source.replaceAll("[A-Za-z]", "");
	}

	/**
	 * 获取应用程序的最后更新时间(单位:秒)
	 * 
	 * @param packageName
	 *            应用程序包名称
	 * @return 应用程序的最后更新时间(单位:秒)
	 */
	public static long getLastUpdateTime(Context context, String packageName) {
		int sdk_version = Build.VERSION.SDK_INT;
		long lastModifyTime = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			// API 9 and above uses PackageInfo.lastUpdateTime; older releases fall back to the
			// modified time of the APK file. Both values are in milliseconds and are divided by
			// 1000 to give seconds. An unknown package returns 0.
			if (sdk_version >= 9) {
				lastModifyTime = packageInfo.lastUpdateTime;
				lastModifyTime = lastModifyTime / 1000;
				Logger.debug("AppUtil", "sdk_version > 9 && lastModifyTime--->"
						+ lastModifyTime);
			} else {
				ApplicationInfo info = packageInfo.applicationInfo;
				String publicSourceDir = info.publicSourceDir;
				lastModifyTime = new File(publicSourceDir).lastModified();
				lastModifyTime = lastModifyTime / 1000;
				Logger.debug("AppUtil", "sdk_version < 9 && lastModifyTime--->"
						+ lastModifyTime);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return lastModifyTime;
	}

	/**
	 * 安装本地的应用程序
	 * 
	 * @param context
	 *            Activity
	 * @param downloadUrl
	 *            (下载地址)
	 */
	public static boolean installApk(Context context, String downloadUrl) {
		Logger.debug("AppUtil", "installApp执行---" + "url=" + downloadUrl);
		String fileName = DownloadCommands.getDownloadFilePath(context,
				downloadUrl);
		File apkFile = new File(fileName);
		if (apkFile.exists()) {
			// 如果安装包存在
			String path = apkFile.getAbsolutePath();
			// A file under an app's private data directory is set to mode 604 through a shell
			// command, giving other users read access so the installer can open it.
			if (path.contains("data/data/")) {
				ShellUtils.execCommand(" chmod 604 " + apkFile.getAbsolutePath());
			}
			// 再去安装
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an Activity.
			intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			return true;
		} else {
			// 删除下载管理记录
			DownloadListDataManager.getInstance().removeDownloadBean(
					downloadUrl);
			DownloadListDataManager.getInstance().save();
			Toast.makeText(context, "安装文件已被删除", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
