package cn.com.lw.km;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import cn.com.drasator.util.AdItem;
import cn.com.drasator.util.ApiClient;
import cn.com.drasator.util.Config;
import cn.com.drasator.util.PlayerHost;
import cn.com.lw.km.ad.AdPlayerView;
import cn.com.lw.km.bitmap.FileBitmapLoader;
import cn.com.lw.km.download.AssetDownloader;

/**
 * 媒体广告入口: 取广告, 下载文件, 在Activity上显示播放器
 * 
 */
public class MediaManager {
	/** 播放器的控制图标 */
	static final String[] ICONS = { "close.dat", "download.dat", "process.dat", "voice1.dat", "voice2.dat", "replay.dat" };

	/**
	 * @param type 广告位
	 * @param key 应用密钥
	 * @param market 市场
	 * @param landscape true全屏
	 */
	public static void startAd(final Activity activity, final int type, final String key, String market, final boolean landscape) {
		// Config is global, so each call replaces the key and channel for every later request.
		Config.appKey = key;
		Config.channel = market;
		// The handler uses the main looper, so show always runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final AdItem item = ApiClient.getInstance(activity).fetchItem(key, type, -1);
				// Only an item with status 1 is shown. A missing item or any other status ends
				// quietly.
				if (item == null || item.status != 1)
					return;
				String root = Environment.getExternalStorageDirectory() + "/" + Config.rootDir;
				AssetDownloader loader = AssetDownloader.getInstance();
				// The player icons are stored under resDir. fetch skips files already present, so
				// later ads reuse them.
				for (String icon : ICONS) {
					loader.fetch(activity, Config.resUrl + icon, new File(root + Config.resDir, icon));
				}
				// The media file comes from resUrl/position/content and is stored in the ad's own
				// directory.
				loader.fetch(activity, Config.resUrl + item.position + "/" + item.content, new File(root + item.position, item.content));
				File picture = new File(root + item.position, item.iconUrl.substring(item.iconUrl.lastIndexOf("/") + 1));
				loader.fetch(activity, item.iconUrl, picture);
				final Drawable image = FileBitmapLoader.loadDrawable(activity, picture.getPath());
				// If the picture cannot be decoded, the player is never shown.
				if (image != null) {
					handler.post(new Runnable() {
						public void run() {
							show(activity, item, handler, image, landscape);
						}
					});
				}
			}
		}.start();
	}

	static void show(Activity activity, AdItem item, Handler handler, Drawable image, boolean landscape) {
		AdHost host = new AdHost();
		host.view = new AdPlayerView(activity, item, handler, host, null, 255, landscape, false, image);
		host.view.setOnClickListener(host);
		activity.addContentView(host.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		host.view.onSoundStateChanged(false);
	}

	/**
	 * 播放器的宿主: 关闭时移除播放器, 下载或点击图片时进入详细页
	 */
	static class AdHost implements PlayerHost, View.OnClickListener {
		AdPlayerView view;

		public void handleCommand(int command) {
			// Command 0 removes the player from its parent, 1 opens the landing page, and other
			// commands are ignored.
			if (command == 0) {
				((ViewGroup) view.getParent()).removeView(view);
			} else if (command == 1) {
				view.openLandingPage();
			}
		}

		public void onClick(View v) {
			view.openLandingPage();
		}
	}
}
