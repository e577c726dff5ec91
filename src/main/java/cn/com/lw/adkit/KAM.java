package cn.com.lw.adkit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

/**
 * 广告组件的入口（单例）：取精灵配置并显示浮动精灵，定时按前台应用显示或隐藏它，退出时回收。
 * 列表页与详情页是宿主清单中 BActivity、KActivity 的子类。
 */
public class KAM {
	private static KAM instance;
	/**
	 * Null until findActivities finds a manifest activity that subclasses BActivity.
	 * SpriteWindow.openAppList starts this class.
	 */
	public static Class<?> mBActivity;
	public static Class<?> mKzActivity;
	Handler mHandler = new Handler(Looper.getMainLooper());
	Timer timer;
	boolean showSide = true;
	boolean showFree = false;
	boolean kuzaiSide = true;
	int kuzaiY = -1;
	int kuxuanX = -1;
	int kuxuanY = -1;
	SpriteWindow side;
	SpriteWindow free;

	public static synchronized KAM getInstance() {
		if (instance == null) {
			instance = new KAM();
		}
		return instance;
	}

	public void showKuguoSprite(Activity activity, int position) {
		Context context = activity.getApplicationContext();
		findActivities(context);
		new AdRequestTask(context, 1, 0, true).start();
		new TimerStarter(this, context).start();
		new AutoNavigationLoader(context);
	}

	static void findActivities(Context context) {
		try {
			ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES).activities;
			// The last matching activity wins. Classes that fail to load are skipped.
			for (ActivityInfo info : activities) {
				try {
					Class<?> c = Class.forName(info.name);
					if (BActivity.class.isAssignableFrom(c)) {
						mBActivity = c;
					} else if (KActivity.class.isAssignableFrom(c)) {
						mKzActivity = c;
					}
				} catch (Throwable e) {
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	void showSprite(Context context, int position) {
		// 精灵被拖进垃圾桶后不再显示
		showSide = !AppUtils.isSpriteRemoved(context);
		// Posted to the main looper so the overlay window is created on the UI thread.
		mHandler.post(new SpriteInitTask(this, context, position));
	}

	void hideSprite(Context context) {
		if (side != null)
			side.hide();
		if (free != null)
			free.hide();
	}

	/** 叶子（清理内存）功能是否关闭 */
	boolean getCloseClearRAM() {
		// Always false, so the leaf zone is always active for the clear sprite.
		return false;
	}

	void kuzaiAnim(int anim, int delayMs) {
		if (side != null)
			side.showFrameDelayed(anim, delayMs);
	}

	public void recycle(Activity activity) {
		if (timer != null) {
			// The timer is cancelled first so that no timed show or hide runs against windows that
			// are being removed.
			timer.cancel();
			timer = null;
		}
		for (SpriteWindow window : new SpriteWindow[] { SpriteWindow.clearInstance, SpriteWindow.leafInstance }) {
			if (window != null) {
				try {
					SpriteWindow.windowManager.removeView(window);
					// Only the clear sprite registered timeReceiver. For the leaf, unregister
					// throws after removeView has already run, and the catch absorbs it.
					SpriteWindow.appContext.unregisterReceiver(window.timeReceiver);
				} catch (Exception e) {
				}
			}
		}
		SpriteWindow.clearInstance = null;
		SpriteWindow.leafInstance = null;
		FloatWindow.recycle();
		side = null;
		free = null;
		ListenerRegistry.clear();
	}
}
