package cn.com.lw.adkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.lw.adk.download.DownloadRegistry;


/**
 * 安装广播：新装的包若是经组件下载的，由 InstallCheckTask 通知并上报。
 */
public class KR extends BroadcastReceiver {
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is kept because the thread outlives onReceive.
		this.context = context.getApplicationContext();
		// For a package broadcast, the scheme-specific part of the data URI is the package name.
		new Thread(new InstallCheckTask(this, intent.getData().getSchemeSpecificPart())).start();
	}

	/** 清掉已结束的下载任务 */
	void refresh(Context context) {
		DownloadRegistry.sync(context);
	}
}
