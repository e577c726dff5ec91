package cn.com.lw.adkit;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.lw.adk.download.DownloadCallback;
import cn.com.lw.adk.download.DownloadTask;
import cn.com.lw.adk.c.Tracker;

import java.io.File;
import java.io.IOException;

class DownloadListener implements DownloadCallback {

	private Context context;
	private AdBody advert;
	private int lastPercent = 0;
	private Handler handler;

	public DownloadListener(Context context, AdBody advert, Handler handler) {
		this.context = context;
		this.advert = advert;
		this.handler = handler;
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		File file = task.getFile();
		if (file == null)
			return;

		switch (state) {
		case 5: {

			if(file != null) {
				
				if (file.getName().endsWith(".apk")) {
					String text = task.getErrorCode() == 1 ? "存储空间不足，下载失败" : "下载失败";
					
					NetworkHelper.showNotification(context, android.R.drawable.stat_notify_error, text, advert.advertId, Notification.FLAG_AUTO_CANCEL, new Intent(),
							advert.title, -1, advert.mode);
				}
			}

			break;
		}

		case 4:
			String filename = file.getName();
			if (!filename.endsWith(".apk")) {
				if (handler != null) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();

					data.putString("filePath", task.getFile().getPath());
					data.putInt("tag", (Integer) task.getTag());
					msg.setData(data);
					// 发送消息
					handler.sendMessage(msg);
				}
				
				break;
			}

			// 私有目录下的安装包放开读权限
			if (file.getAbsolutePath().startsWith("/data/data/")) {
				try {
					Runtime.getRuntime().exec(new String[] { "chmod", "644", file.getAbsolutePath() });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (task.getFile() != null) {
				NetworkHelper.showNotification(context, android.R.drawable.stat_sys_download_done, "下载完成，点击安装", advert.advertId, Notification.FLAG_NO_CLEAR,
						AppUtils.getInstallIntent(context, task.getFile()), advert.apkName, -1, advert.mode);
				AppUtils.recordDownload(context, task.getFile().getPath(), advert.apkPackage);
				PollThread.obtain(context, advert.advertId, advert.mode);
				if (AppUtils.getCooId(context) != null) {
					AppUtils.updateStatus(AppUtils.getCooId(context), advert.advertId, 4, false, advert.mode);
				}
				new AdReporter(context).report(advert.advertId + ",4;", advert.mode);
				if (handler != null) {
					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putInt("advertId", advert.advertId);
					msg.setData(data);
					// 发送消息
					handler.sendMessage(msg);
				}
				if (file.getName().endsWith(".apk")) {
					ListenerRegistry.notifyDownloaded(advert);
				}
				Tracker.track(context, advert);
			}
		
			break;
		case 2:
			if (file.getName().endsWith(".apk")) {
				if (advert != null) {
					ListenerRegistry.notifyDownloadStarted(advert);
				}
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgress(DownloadTask task, long downloadedBytes) {

		File file = task.getFile();
		if (file == null)
			return;

		if (!file.getName().endsWith(".apk"))
			return;

		int percent = task.getDownloaded() * 100 / task.getTotal();
		if (percent - lastPercent < 1)
			return;

		lastPercent = percent;

		NetworkHelper.showNotification(context, android.R.drawable.stat_sys_download, "正在下载...", advert.advertId, Notification.FLAG_AUTO_CANCEL, new Intent(),
				advert.apkName, lastPercent, advert.mode);

	}
}
