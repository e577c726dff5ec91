/*
 * Holds one shared, mutable set of platform and session values, reached through a lazily created
 * singleton. initPaths derives the broadcast action and both storage paths from a Context.
 * saveToBundle and loadFromBundle copy every field except publicKey under "dj_" keys, so the
 * values can be restored after the process is recreated.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

/**
 * 平台的设置与会话，进程被回收时随Activity的Bundle保存与恢复
 */
public class AppSettings {

	private static AppSettings instance;

	public int appId;
	/** 下载服务命令与下载广播给Banner的action */
	public String packageName;
	/** 下载状态广播的action */
	public String downloadReceiver;
	public String downloadDir;
	/** 下载列表的保存文件 */
	public String objectCachePath;
	public byte[] sessionId;
	public String token;
	public boolean showShop;
	/** 本次会话的3DES密钥 */
	public String signNonce;
	public String publicKey;

	/**
	 * Synchronized so that threads making the first call concurrently still share one instance.
	 */
	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * Example: for package com.example the action becomes com.example.dianjin.DOWNLOAD. The
	 * download directory lies on external storage, while the list cache goes in the app's private
	 * files directory.
	 */
	public void initPaths(Context context) {
		packageName = context.getPackageName();
		downloadReceiver = packageName + ".dianjin.DOWNLOAD";
		downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dianjin/download";
		objectCachePath = context.getFilesDir().getAbsolutePath() + "/dianjin_downloads";
	}

	/**
	 * A null bundle leaves every field as it is. Otherwise each key missing from the bundle sets
	 * its field to 0, false or null.
	 */
	public void loadFromBundle(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		appId = bundle.getInt("dj_appId");
		packageName = bundle.getString("dj_packageName");
		downloadReceiver = bundle.getString("dj_downloadReceiver");
		downloadDir = bundle.getString("dj_downloadDir");
		objectCachePath = bundle.getString("dj_objectCachePath");
		sessionId = bundle.getByteArray("dj_sessionId");
		token = bundle.getString("dj_token");
		showShop = bundle.getBoolean("dj_showShop");
		signNonce = bundle.getString("dj_signNonce");
	}

	public void saveToBundle(Bundle bundle) {
		bundle.putInt("dj_appId", appId);
		bundle.putString("dj_packageName", packageName);
		bundle.putString("dj_downloadReceiver", downloadReceiver);
		bundle.putString("dj_downloadDir", downloadDir);
		bundle.putString("dj_objectCachePath", objectCachePath);
		bundle.putByteArray("dj_sessionId", sessionId);
		bundle.putString("dj_token", token);
		bundle.putBoolean("dj_showShop", showShop);
		bundle.putString("dj_signNonce", signNonce);
	}
}
