/*
 * Robolectric tests of the lock screen. They cover LockScreenService opening LockScreenActivity on
 * screen-off, skipping it during a call and re-enabling the system lock on destroy, and starting
 * at boot. They also cover what the lock view draws, the fallback when the wallpaper file cannot
 * be decoded, drag-to-unlock, and PIN and pattern unlock with the lockout after three mistakes.
 * Each test starts with a status bar, a half-charged battery broadcast and the app's shared
 * preferences. Touches go to the activity in window coordinates, so the helpers add the view's top
 * offset to the view's own coordinates.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.LockPatternView;
import unnamed.ResetTimerTask;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	Application app;
	/**
	 * The preferences file named by R.string.shared; tests write their settings here before they
	 * build an activity.
	 */
	SharedPreferences prefs;

	/** Gives the device a status bar (Robolectric's SystemUi behaviour of that name), as the lock screen expects. */
	static void statusBar(String behavior) throws Exception {
		// Reaches Robolectric's SystemUi by reflection, naming the class, its status bar behaviour
		// enum and the constant as strings.
		Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"), "setStatusBarBehavior",
				ClassParameter.from(Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"), ReflectionHelpers.getStaticField(systemUi, behavior)));
	}

	@Before
	public void setUp() throws Exception {
		// Every test runs with a standard status bar; tearDown sets it back to none so other test
		// classes see no bar.
		statusBar("STANDARD_STATUS_BAR");
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.shared), Context.MODE_PRIVATE);
		// Sticky battery broadcast of level 50 out of 100; status 2 is BatteryManager's charging
		// status, which the draw test expects to see as the charging text with 50%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100).putExtra("status", 2));
	}

	@After
	public void tearDown() throws Exception {
		statusBar("NO_STATUS_BAR");
	}

	/** Where the view starts in its window, which touches are given in. */
	static int top(View view) {
		int[] location = new int[2];
		// getLocationInWindow fills x and then y; only y is returned.
		view.getLocationInWindow(location);
		return location[1];
	}

	static void touch(android.app.Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	LockScreenActivity lockScreen() {
		// setup creates, starts and resumes a new LockScreenActivity, which reads whatever the
		// preferences hold at that moment.
		return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
	}

	/** Drags the centre picture by (dx, dy) and lets it go. */
	static void drag(LockScreenActivity activity, float dx, float dy) {
		// Begins at the picture's centre (its position plus half its size, halved with integer
		// division), with the view's window top added to y; for example, pictureY 300, height 100
		// and top 50 give y = 400.
		float x = activity.lockView.pictureX + activity.lockView.picture.getWidth() / 2;
		float y = activity.lockView.pictureY + activity.lockView.picture.getHeight() / 2 + top(activity.lockView);
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(activity, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	@Test
	public void serviceOpensLockScreenOnScreenOffButNotDuringACall() {
		// startCommand(0, 1) passes flags 0 and start id 1; the service must then have posted a
		// foreground notification.
		LockScreenService service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling delivers the screen-off broadcast to the service's receiver before the test looks
		// for a started activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Once the call state is off-hook and the phone-state broadcast is sent, a later
		// screen-off must start nothing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The system lock as Android keeps it: off while any lock that turned it off has not turned it back on. */
	@Implements(KeyguardManager.KeyguardLock.class)
	public static class SystemLock {
		/**
		 * Static so the test can read it, and it lives on across tests, which is why the test
		 * clears it first.
		 */
		static final Set<KeyguardManager.KeyguardLock> off = new HashSet<>();
		/**
		 * The real KeyguardLock behind this shadow, used as the set entry so each lock is tracked
		 * on its own.
		 */
		@RealObject KeyguardManager.KeyguardLock lock;

		@Implementation
		protected void disableKeyguard() {
			// Disabling the same lock twice keeps one entry, so a single reenable removes it.
			off.add(lock);
		}

		@Implementation
		protected void reenableKeyguard() {
			off.remove(lock);
		}
	}

	@Test
	@Config(shadows = SystemLock.class)
	public void serviceStartedTwiceOpensOneLockScreenAndLeavesNothingOnceDestroyed() {
		SystemLock.off.clear();
		// The same service gets two start commands, with ids 1 and 2.
		ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).startCommand(0, 2);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// One screen-off after two starts must open exactly one activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The running service must have disabled at least one system lock.
		assertFalse(SystemLock.off.isEmpty());

		controller.destroy();
		// Destroying the service must re-enable every lock it disabled, and after that screen-off
		// starts nothing.
		assertTrue(SystemLock.off.isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serviceShowsNoNotificationWhenItIsOff() {
		// Written before create, so the service reads notification as false when it starts up.
		prefs.edit().putBoolean("notification", false).commit();
		ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create();
		assertNull(shadowOf(controller.get()).getLastForegroundNotification());
	}

	@Test
	public void bootStartsTheServiceWhenEnabled() {
		// Both the start and lockScreen settings are switched on before the boot broadcast.
		prefs.edit().putBoolean("start", true).putBoolean("lockScreen", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void drawsTimeDateBatteryOperatorAndRing() {
		// Sets the SIM operator code whose operator name the test expects as the fourth drawn
		// text.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		LockScreenActivity activity = lockScreen();
		final List<String> texts = new ArrayList<>();
		final List<Bitmap> bitmaps = new ArrayList<>();
		// The Canvas subclass records texts and bitmaps in draw order instead of painting them;
		// the checks below depend on that order: time, date, battery, then operator.
		activity.lockView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				bitmaps.add(bitmap);
			}
		});
		// Time as two-digit hours and minutes; then the date as two-digit month and day in
		// Chinese, followed by more text.
		assertTrue(texts.get(0).matches("\\d\\d:\\d\\d"));
		assertTrue(texts.get(1).matches("\\d\\d月\\d\\d日 .+"));
		assertEquals("正在充电 (50%)", texts.get(2));
		assertEquals("中国联通", texts.get(3));
		// bigPicture has to be one of the bitmaps drawn.
		assertTrue(bitmaps.contains(activity.lockView.bigPicture));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void undecodableWallpaperFileShowsTheSystemWallpaper() throws Exception {
		File image = new File(app.getFilesDir(), "wall.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write("not a picture".getBytes());
		}
		// An undecodable file is saved as the wallpaper URI that the lock screen reads.
		prefs.edit().putString("imageUri", Uri.fromFile(image).toString()).commit();
		LockScreenActivity activity = lockScreen();
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		activity.lockView.draw(new Canvas(screen));
		// NATIVE graphics mode makes drawing write real pixels, so this corner pixel shows that
		// DeviceWallpaper's picture was drawn in place of the broken file.
		assertEquals(Color.rgb(20, 40, 70), screen.getPixel(2, 2));
	}

	@Test
	public void releasingInsideTheRingRecentresAndDraggingOutUnlocks() {
		LockScreenActivity activity = lockScreen();
		float x = activity.lockView.pictureX, y = activity.lockView.pictureY;
		// A 3-pixel drag ends inside the ring, so the picture must return to its start within half
		// a pixel and the activity stays open.
		drag(activity, 3, 3);
		assertFalse(activity.isFinishing());
		assertEquals(x, activity.lockView.pictureX, 0.5);
		assertEquals(y, activity.lockView.pictureY, 0.5);

		// A 200-pixel upward drag leaves the ring and, with no password set, finishes the
		// activity.
		drag(activity, 0, -200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pinDialogRefusesAWrongPinAndTakesTheRightOne() {
		// passwordType "1" selects the PIN lock, so the drag opens a dialog instead of unlocking.
		prefs.edit().putString("passwordType", "1").putString("password", "1234").commit();
		LockScreenActivity activity = lockScreen();
		drag(activity, 0, -200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		activity.passwordInput.setText("4321");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the click, including the toast, run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// A new drag opens a new dialog, which is fetched again as the latest one.
		drag(activity, 0, -200);
		activity.passwordInput.setText("1234");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	static void drawPattern(android.app.Activity activity, LockPatternView view, int... points) {
		for (int i = 0; i < points.length; i++) {
			// pointRects is indexed by point number, and the positions come from the view's own
			// layout.
			Rect r = (Rect) view.pointRects.get(points[i]);
			// The first point is a down and the rest are moves, each with the view's window top
			// added to y.
			touch(activity, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + top(view));
		}
		Rect last = (Rect) view.pointRects.get(points[points.length - 1]);
		touch(activity, MotionEvent.ACTION_UP, last.centerX(), last.centerY() + top(view));
	}

	static void pressButton(android.app.Activity activity, LockPatternView view) {
		// A lone ACTION_UP at the button's centre, with no down before it, is what presses the
		// button here.
		touch(activity, MotionEvent.ACTION_UP, view.buttonRect.centerX(), view.buttonRect.centerY() + top(view));
	}

	@Test
	public void patternIsSetConfirmedAndThenAskedFor() throws Exception {
		// passwordType "2" selects the pattern lock.
		prefs.edit().putString("passwordType", "2").commit();
		MazeActivity maze = Robolectric.buildActivity(MazeActivity.class).setup().get();
		// Three points are refused and four are accepted.
		drawPattern(maze, maze.mazeView, 0, 1, 2);
		assertEquals("最少连接4个点", maze.mazeView.hintText);
		drawPattern(maze, maze.mazeView, 0, 1, 2, 5);
		assertEquals("图案已保存", maze.mazeView.hintText);
		pressButton(maze, maze.mazeView);
		assertEquals("请再次输入新的解锁密码图案", maze.mazeView.hintText);
		// Once the first pattern is saved, the right-hand button must be the final button.
		assertTrue(maze.mazeView.rightButton == maze.mazeView.finalButton);
		drawPattern(maze, maze.mazeView, 0, 1, 2, 4);
		assertEquals("两次密码不一致，请重新输入", maze.mazeView.hintText);
		drawPattern(maze, maze.mazeView, 0, 1, 2, 5);
		assertEquals("密码一致", maze.mazeView.hintText);
		pressButton(maze, maze.mazeView);
		assertTrue(maze.isFinishing());
		// The saved password is "maze" followed by the point indices in order: 0, 1, 2, 5 gives
		// maze0125.
		assertEquals("maze0125", prefs.getString("password", ""));

		LockScreenActivity activity = lockScreen();
		drag(activity, 0, -200);
		// With a pattern set, the unlock drag puts the maze view on the lock screen.
		assertTrue(activity.mazeView.getParent() != null);
		// Three wrong patterns in a row bring up the lockout toast checked below.
		for (int wrong = 1; wrong <= 3; wrong++) {
			drawPattern(activity, activity.mazeView, 3, 4, 5, 8);
			assertFalse(activity.isFinishing());
		}
		assertEquals("连续错误3次，请等待20秒(图案颜色还原)后重新输入", ShadowToast.getTextOfLatestToast());
		drawPattern(activity, activity.mazeView, 0, 1, 2, 5);
		// During the lockout even the right pattern is refused.
		assertFalse("locked out", activity.isFinishing());

		// Running ResetTimerTask directly ends the lockout without waiting, after which the right
		// pattern unlocks.
		new ResetTimerTask(activity).run();
		drawPattern(activity, activity.mazeView, 0, 1, 2, 5);
		assertTrue(activity.isFinishing());
	}
}
