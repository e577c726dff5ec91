/*
 * Static entry point of the SDK. initialize wires up settings, the download broadcast receiver,
 * saved downloads, the floating icon and server registration. The balance and consume calls send
 * asynchronous requests through TaskDispatcher, and showOfferWall starts the offer-wall activity.
 * destroy undoes what initialize set up, so initialize must come first because sContext is only
 * set there.
 */
package com.nd.dianjin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.appdownload.DownloadReceiver;

import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.AppUtil;
import com.nd.dianjin.other.BaseRequest;
import com.nd.dianjin.other.BaseResponse;
import com.nd.dianjin.other.DesCipher;
import com.nd.dianjin.other.DownloadCommands;
import com.nd.dianjin.other.FloatWindowManager;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.RegisterManager;
import com.nd.dianjin.other.ResultCallback;
import com.nd.dianjin.other.TaskDispatcher;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Map;

/**
 * 点金平台入口: 初始化、积分查询与消费、推荐墙
 */
public class DianJinPlatform {

	/**
	 * Holds the application context, not the caller's Activity, so it can safely outlive any
	 * screen.
	 */
	public static Context sContext;

	public enum OfferWallStyle {
		BLUE, BROWN, ORANGE, PINK
	}

	public enum DefaultAppType {
		APPLICATION, GAME
	}

	/** 屏幕方向, 序号即界面的"oriention"参数: 0 横屏, 1 竖屏, 其他随传感器 */
	public enum Oriention {
		LANDSCAPE, PORTRAIT, SENSOR
	}

	/** 下载广播接收器注册于其上的应用 */
	private static Context receiverContext;

	/**
	 * 初始化平台: 设置、下载广播接收器、恢复下载记录、显示悬浮图标, 并向服务器注册
	 */
	public static void initialize(Context context, int appId, String appKey) {
		sContext = context.getApplicationContext();
		AppSettings settings = AppSettings.getInstance();
		settings.appId = appId;
		settings.initPaths(sContext);
		// The nonce is created once and kept on the shared settings object, so later initialize
		// calls reuse it.
		if (settings.signNonce == null) {
			settings.signNonce = DesCipher.generateRandomHex();
		}
		// Registering only when the context has changed keeps repeated initialize calls from
		// adding the same receiver twice.
		if (receiverContext != sContext) {
			// The intent action comes from settings, so initPaths and appId must already be set on
			// it.
			sContext.registerReceiver(DownloadReceiver.getInstance(), new IntentFilter(settings.downloadReceiver));
			receiverContext = sContext;
		}
		// Installed packages and saved downloads are refreshed before the floating icon and
		// registration, so those steps see current download state.
		AppUtil.refreshPackages();
		DownloadCommands.loadDownloadData(sContext);
		FloatWindowManager.getInstance(sContext).start();
		RegisterManager.getInstance().init(sContext, appKey);
		RegisterManager.getInstance().register(new ResultCallback() {
			@Override
			public void onResult(byte[] data) {
				// The result is only logged: an empty response counts as a failed registration,
				// and nothing is retried here.
				Logger.info("DianJinPlatform", data.length > 0 ? "registered" : "register failed");
			}
		});
	}

	public static void hideDianJinFloatView(Context context) {
		FloatWindowManager.getInstance(context).setVisible(false);
	}

	/**
	 * 查询积分余额, 结果为Float
	 */
	public static void getBalance(Context context, WebServiceListener listener) {
		// The request runs asynchronously; the listener receives whatever getResult pulls from the
		// response.
		TaskDispatcher.dispatch(new BaseRequest("balance", listener) {
			@Override
			protected Object getResult(BaseResponse response) {
				return response.getFloat("balance");
			}
		});
	}

	/**
	 * 消费积分, 余额不足时服务器拒绝; 结果为剩余积分(Integer)
	 */
	public static void consume(Context context, final int points, WebServiceListener listener) {
		TaskDispatcher.dispatch(new BaseRequest("consume", listener) {
			@Override
			protected void putParams(Map<String, Object> params) {
				// Only "points" is added here; anything else the request needs comes from
				// BaseRequest.
				params.put("points", points);
			}

			@Override
			protected Object getResult(BaseResponse response) {
				return response.getInt("balance");
			}
		});
	}

	/**
	 * 打开推荐墙
	 */
	public static void showOfferWall(Activity activity, Oriention oriention) {
		Intent intent = new Intent(activity, OfferAppActivity.class);
		// The activity receives enum ordinals, not names; PORTRAIT, for example, is sent as 1.
		intent.putExtra("oriention", oriention.ordinal());
		// The wall style and default app type are always ORANGE and APPLICATION here, whatever the
		// caller wants.
		intent.putExtra("style", OfferWallStyle.ORANGE.ordinal());
		intent.putExtra("defaultAppType", DefaultAppType.APPLICATION.ordinal());
		activity.startActivity(intent);
	}

	/**
	 * 暂停并保存下载, 注销下载广播接收器, 移除悬浮图标
	 */
	public static void destroy() {
		// Downloads are paused and saved first, while sContext still refers to the initialized
		// application.
		DownloadCommands.pauseAndSave(sContext);
		if (receiverContext != null) {
			receiverContext.unregisterReceiver(DownloadReceiver.getInstance());
			// Nulling the field lets a later initialize register the receiver again.
			receiverContext = null;
		}
		FloatWindowManager.getInstance(sContext).destroy();
	}
}
