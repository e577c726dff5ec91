/*
 * Detail screen that builds its content in one of two ways. With a "message" extra it parses an
 * AdBody and attaches a ContentLoader at once. Otherwise it reads "adId" and fetches the ad on a
 * background thread. Key presses go to the ContentLoader first.
 */
package cn.com.lw.adkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

/**
 * 应用详情页。附加数据 "message" 是序列化的广告（来自列表），否则按 "adId" 从服务器取。
 */
public class KActivity extends Activity {
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy, so getCurrent
	 * returns null when no detail screen exists.
	 */
	static Activity context;
	/**
	 * Created on the main thread as a field initializer, so it posts back to the UI thread.
	 */
	Handler handler = new Handler();
	int adId;
	ContentLoader contentLoader;

	public static Activity getCurrent() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		String message = getIntent().getStringExtra("message");
		if (message != null) {
			AdBody body = new AdBody();
			body.parseFields(message);
			// "shortcut" defaults to false when the extra is missing.
			contentLoader = new ContentLoader(this, body, getIntent().getBooleanExtra("shortcut", false));
			contentLoader.attachToActivity();
		} else {
			// adId is -1 when the extra is missing; it is stored on the instance before the load
			// thread starts.
			adId = getIntent().getIntExtra("adId", -1);
			new Thread(new AdLoadTask(this)).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a true result from the ContentLoader consumes the key; otherwise default handling
		// such as Back applies.
		if (contentLoader != null && contentLoader.dispatchKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerRegistry.removeById(4);
		// Clearing the static reference stops getCurrent from returning a destroyed activity.
		context = null;
	}
}
