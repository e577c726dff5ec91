/*
 * Plain state for one download: URL, names, path, notification and total size.
 */
package com.nd.dianjin.other;

import android.app.Notification;

/**
 * 通知栏下载(DownloadManager)的一个下载
 */
public class DownloadItem {
	String url;
	String fileName;
	String title;
	String filePath;
	int notificationId;
	Notification notification;
	long totalSize;
}
