package cn.com.lw.adkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServers;

/**
 * Base of the ad kit's tests: the stand-in servers around each class, the kit's static state cleared after each
 * test; helpers for the device as the kit expects it, activities, waiting, finding views, touching.
 */
abstract class AdkitTestSupport {
	/**
	 * Controllers are static so cleanUp can close every activity opened in a test. The list is
	 * cleared after each test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServers() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServers.stop();
	}

	/** SD card mounted, on wifi, the app itself in front; no sprite left by an earlier test. */
	static Application device() {
		// This removes any sprite an earlier test left in the kit's static state.
		KAM.getInstance().recycle(null);
		Application app = RuntimeEnvironment.getApplication();
		connect(app, ConnectivityManager.TYPE_WIFI, "WIFI", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// LockScreenActivity is in another package, so it is named by string.
		task.topActivity = new ComponentName(app, "cn.com.lw.LockScreenActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return app;
	}

	/** The active network: its type, type name and extra info (on a mobile network the access point's name). */
	static void connect(Application app, int type, String typeName, String extraInfo) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(network, "mTypeName", typeName);
		shadowOf(network).setExtraInfo(extraInfo);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// The controller is kept so cleanUp can run the activity through pause, stop and destroy.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Closes the activities opened, removes the sprite and stops the poll after a download: the kit keeps them in static fields between tests. */
	@After
	public void cleanUp() {
		for (ActivityController<?> controller : opened)
			controller.pause().stop().destroy();
		opened.clear();
		KAM.getInstance().recycle(null);
		// The timer is cancelled before the instance is dropped. Otherwise its thread keeps
		// polling into the next test.
		if (PollThread.instance != null && PollThread.instance.timer != null)
			PollThread.instance.timer.cancel();
		PollThread.instance = null;
	}

	/** Runs the main looper, its clock going with the time waited, until the condition holds (the kit's requests run on threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Unlike the settings screen's await, this idles before the first check, so posted
			// work runs even when the condition is already near. It fails with an AssertionError
			// after 15 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add((T) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/** A touch at screen point (x, y) on a window placed at (left, top). */
	static void touch(View window, int action, int left, int top, float x, float y) {
		// The event is built at screen coordinates and shifted by the window's position. For
		// example, screen (100, 300) on a window at (0, 250) arrives as (100, 50).
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		event.offsetLocation(-left, -top);
		window.dispatchTouchEvent(event);
		// The event is recycled after dispatch, so receivers must not keep it.
		event.recycle();
	}
}
