/*
 * Exercises the floating sprite window that KAM shows: its server config, its removal by recycle,
 * a tap, a drop on the leaf target, and frame preloading on a 3gnet access point. Each test hosts
 * the sprite on a plain Activity and first calls showSprite. That helper waits until the static
 * SpriteWindow.clearInstance exists and is attached, and the tests read that static afterwards.
 */
package cn.com.lw.adkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.com.lw.util.AdKzBA;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The floating sprite, started as the settings screen's AdController starts it. */
@RunWith(RobolectricTestRunner.class)
public class KAMTest extends AdkitTestSupport {
	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = device();
		// A bare Activity created from an empty Intent serves as the host the sprite is shown
		// from.
		activity = open(Activity.class, new Intent());
	}

	private void showSprite() throws Exception {
		KAM.getInstance().showKuguoSprite(activity, 0);
		// The null check comes first because clearInstance is static and stays null until a sprite
		// exists.
		waitFor(() -> SpriteWindow.clearInstance != null && SpriteWindow.clearInstance.isAttachedToWindow());
	}

	@Test
	public void spriteComesWithTheServersConfigAndRecycleRemovesIt() throws Exception {
		showSprite();
		SpriteWindow sprite = SpriteWindow.clearInstance;
		// appLabel is static and must hold the label from the server's config once the sprite
		// shows.
		assertEquals("今日精品", SpriteWindow.appLabel);
		assertEquals(View.VISIBLE, sprite.getVisibility());
		assertTrue(AppUtils.isPromptShown(app));
		// recycle must detach the window and clear the static instance. Idling the main looper
		// first runs whatever recycle queued there.
		KAM.getInstance().recycle(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sprite.isAttachedToWindow());
		assertNull(SpriteWindow.clearInstance);
	}

	@Test
	public void tapOpensTheListPage() throws Exception {
		showSprite();
		SpriteWindow sprite = SpriteWindow.clearInstance;
		// A down and an up at the same point, 10 pixels inside the window's position and with no
		// move between them, form a tap that must start AdKzBA.
		int x = sprite.params.x + 10, y = sprite.params.y + 10;
		touch(sprite, MotionEvent.ACTION_DOWN, sprite.params.x, sprite.params.y, x, y);
		touch(sprite, MotionEvent.ACTION_UP, sprite.params.x, sprite.params.y, x, y);
		assertEquals(AdKzBA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the tap's animation restarts 2 s later; without downloaded frames the sprite shows a still image
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void dropOnTheLeafCleansMemoryAndToastsTheResult() throws Exception {
		showSprite();
		// Two running processes are registered: the app's own and a background one. The toast's
		// count of 1 shows that only the other process was cleaned.
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] { app.getPackageName() });
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 2, new String[] { "com.example.other" });
		other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(manager).setProcesses(Arrays.asList(own, other));
		SpriteWindow sprite = SpriteWindow.clearInstance;
		int left = sprite.params.x, top = sprite.params.y;
		touch(sprite, MotionEvent.ACTION_DOWN, left, top, left + 10, top + 10);
		// The leaf's area comes from the FloatWindow, which must already be visible once the
		// finger is down. The move and the up both land on the leaf's centre.
		Rect leaf = FloatWindow.getInstance(app, 1).getRect(1);
		assertEquals(View.VISIBLE, FloatWindow.getInstance(app, 1).getVisibility());
		touch(sprite, MotionEvent.ACTION_MOVE, left, top, leaf.centerX(), leaf.centerY());
		touch(sprite, MotionEvent.ACTION_UP, sprite.params.x, sprite.params.y, leaf.centerX(), leaf.centerY());
		// 100 ms of looper time lets the clean-up run and post its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("轻轻地我走了\n带走了1个进程"));
	}

	@Test
	public void onA3gnetAccessPointTheSpritePreloadsItsFrames() throws Exception {
		// connect marks the active network as mobile on the 3gnet access point. The default frame
		// file, under baseDirName plus imageDirName on external storage, must then appear.
		connect(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "3gnet");
		showSprite();
		File frame = new File(Environment.getExternalStorageDirectory(), ConfigKeys.baseDirName + ConfigKeys.imageDirName + "/default" + ConfigKeys.imageFileSuffix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(frame::exists);
	}
}
