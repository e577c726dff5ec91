/*
 * Entry points for starting an app download. Both methods refuse while a download is flagged as
 * running, or when Wi-Fi-only mode is on without Wi-Fi, showing a toast instead. Otherwise they
 * record the app id, send a command through DownloadCommands and broadcast the AppInfo; only
 * startDownload also adds the entry to the download list first.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 应用下载的入口管理
 */
public class DownloadStarter {

    /**
     * No code here sets this flag; DownloadCommands.pauseAndSave clears it, and while it is true
     * both start methods refuse.
     */
    public static boolean isDownloading = false;

    /**
     * 增加下载任务，并发送下载命令
     *
     * @param context   执行环境
     * @param downloadInfo
     */

    public static void startDownload(Context context,  AppInfo downloadInfo) {
        if (!isDownloading) {
            // Wi-Fi-only mode blocks downloads on any other connection.
            if (ConnectionChecker.getInstance(context).isWifiOnly() && !NetworkUtils.isWifiConnected(context)) {
                Toast.makeText(context, "当前仅允许在WIFI网络下下载", Toast.LENGTH_SHORT).show();
            } else {
                // 记录最近下载的应用id
                OfferAppAdapter.lastDownloadAppId = downloadInfo.getId();

                // The entry is added to the list before the command is sent, so it can be found by
                // URL afterwards.
                DownloadListDataManager.getInstance().addDownloadBean(downloadInfo);
                DownloadCommands.startDownloadWithName(context, downloadInfo.getDownloadUrl(), downloadInfo.getName());
                broadcastDownloadAction(context, downloadInfo);
            }
        } else {
            Toast.makeText(
                    context,
                    "若要下载此应用，请先暂停下载中的应用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same checks as startDownload, but the list entry is not added and the command carries only
     * the URL.
     */
    public static void startDownloadNoName(Context context,
                                           AppInfo downloadInfo) {
        if (!isDownloading) {
            if (ConnectionChecker.getInstance(context).isWifiOnly() && !NetworkUtils.isWifiConnected(context)) {
                Toast.makeText(context, "当前仅允许在WIFI网络下下载", Toast.LENGTH_SHORT).show();
            } else {
                // 记录最近下载的应用id
                OfferAppAdapter.lastDownloadAppId = downloadInfo.getId();

                DownloadCommands.startDownloadByUrl(context, downloadInfo.getDownloadUrl());
                broadcastDownloadAction(context, downloadInfo);
            }
        } else {
            Toast.makeText(
                    context,
                    "若要下载此应用，请先暂停下载中的应用！", Toast.LENGTH_SHORT).show();
        }
    }

    private static void broadcastDownloadAction(Context context, AppInfo downloadInfo){
        Intent intent = new Intent();
        intent.putExtra("download", downloadInfo);
        // The broadcast action is the same package-name string used as the service Intent action.
        intent.setAction(AppSettings.getInstance().packageName);
        context.sendBroadcast(intent);
    }
}
