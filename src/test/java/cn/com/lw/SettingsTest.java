/*
 * Robolectric tests that drive the settings screen as a user would, by clicking rows of its
 * preference list, picking dialog items and pressing dialog buttons. After each action they check
 * the saved preferences, toasts, started services and activities, or a lock screen built
 * afterwards that must reflect the new settings. The stub servers run for the whole class. Each
 * test starts with the preference file named by a string resource, the DianJin stub's public key
 * already stored, and a sticky battery broadcast in place. Every helper runs the main looper after
 * acting so dialogs and posted work settle before any assertion, and await also waits for work
 * done on other threads.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.lw.adkit.SpriteWindow;
import cn.com.lw.km.ad.AdPlayerView;

import com.adsmogo.adview.AdsMogoLayout;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ColorPickerView;

import stubs.DianJinServer;
import stubs.StubServers;

/** The settings screen, opened as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	Application app;
	/**
	 * The same preference file the app reads, its name taken from R.string.shared, so assertions
	 * see exactly what the screen saved.
	 */
	SharedPreferences prefs;

	/**
	 * Static, so the stub servers start once for all tests in the class rather than once per test.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServers.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.shared), Context.MODE_PRIVATE);
		// Written before any screen opens, so code that reads this preference when it is created
		// finds the stub server's key.
		app.getSharedPreferences("publickey", 0).edit().putString("key", DianJinServer.publicKeyHex()).commit();
		// Sticky, so a receiver registered later by the screen still gets it at once; level 50 of
		// scale 100 is a half-charged battery.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
	}

	/**
	 * Uses the package's launcher intent so the screen is started exactly as from the home screen;
	 * setup drives it through create, start and resume, and the cast holds only while this
	 * activity is the launcher entry.
	 */
	LockScreenPreferenceActivity open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (LockScreenPreferenceActivity) Robolectric.buildActivity(LockScreenPreferenceActivity.class, launch).setup().get();
	}

	/**
	 * Each round advances the main looper's clock 10 ms and sleeps 10 ms of real time, so replies
	 * posted from request threads get delivered; it fails with "timed out" after 15 s of
	 * wall-clock time.
	 */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			SystemClock.sleep(10);
		}
	}

	/**
	 * Clicks every row whose Preference key matches; with no match nothing is clicked and nothing
	 * fails, so a mistyped key only shows up in later assertions.
	 */
	static void click(LockScreenPreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The item is the zero-based row of the list dialog that the preference opens, not the stored
	 * value, although the test at 181 shows row 1 stored as "1".
	 */
	static void choose(LockScreenPreferenceActivity activity, String key, int item) {
		click(activity, key);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The button is one of the AlertDialog.BUTTON_* constants, pressed on the most recently shown
	 * dialog.
	 */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the yyMMddHHmm stamp that the screen stores as a long in "probation" and the ad keys;
	 * the 60000L long factor keeps large minute counts from overflowing int, e.g. 100 minutes is
	 * 6,000,000 ms.
	 */
	static String minutesAgo(int minutes) {
		return new SimpleDateFormat("yyMMddHHmm", Locale.SIMPLIFIED_CHINESE).format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	/**
	 * A depth-first, pre-order search that returns the first match, the view itself included, or
	 * null when nothing matches.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	LockScreenActivity lockScreen() {
		return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
	}

	@Test
	public void lockSwitchStartsAndStopsTheServiceAndSwitchesAreSaved() {
		LockScreenPreferenceActivity activity = open();
		click(activity, "lockScreen");
		assertTrue(prefs.getBoolean("lockScreen", false));
		// getNextStartedService consumes its entry, so the check at 171 sees only the start caused
		// by the notification switch.
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(activity, "lockScreen");
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		click(activity, "start");
		assertTrue(prefs.getBoolean("start", false));
		// The "start" switch is saved and also shows a toast warning that it may not work when the
		// app is installed on the SD card.
		assertEquals("注:安装在SD卡上本功能可能无效，请将本应用安装到手机内存中。", ShadowToast.getTextOfLatestToast());
		click(activity, "notification");
		assertFalse(prefs.getBoolean("notification", true));
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void lookSettingsAreUsedByTheLockScreen() {
		LockScreenPreferenceActivity activity = open();
		// Rows chosen: date format 1, font 0, screen timeout 1; the lock screen built afterwards
		// must show each of them, and the vibration switch is flipped once.
		choose(activity, "datetimeFormat", 1);
		choose(activity, "ttf", 0);
		choose(activity, "timeOut", 1);
		click(activity, "vibratorFlag");
		assertEquals("1", prefs.getString("datetimeFormat", ""));

		LockScreenActivity lock = lockScreen();
		assertTrue(lock.lockView.timePaint.getTypeface() == Typeface.SERIF);
		// Timeout row 1 is written into the system setting as 15000 ms.
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		// With no password type set, dragging the lock picture 200 px upward unlocks and finishes
		// the activity.
		LockScreenTest.drag(lock, 0, -200);
		assertTrue(lock.isFinishing());
		assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void pinIsSetThroughItsDialogAndPatternTypeOpensTheMaze() {
		LockScreenPreferenceActivity activity = open();
		// Choosing a PIN before any password exists only shows a hint toast that the setting takes
		// effect once a password is set.
		choose(activity, "passwordType", 1);
		assertEquals("提示：您还木有设置密码，设置后此功能才能生效。", ShadowToast.getTextOfLatestToast());
		click(activity, "password");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first EditText's parent holds the form; children 1 and 3 are the new password and
		// its repeat.
		ViewGroup fields = (ViewGroup) find(dialog.getWindow().getDecorView(), EditText.class).getParent();
		((EditText) fields.getChildAt(1)).setText("1234");
		((EditText) fields.getChildAt(3)).setText("4321");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// On a mismatch the dialog must stay attached to its window so the user can correct the
		// entry without reopening it.
		assertTrue("kept open", dialog.getWindow().getDecorView().isAttachedToWindow());
		((EditText) fields.getChildAt(3)).setText("1234");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs.getString("password", ""));

		LockScreenActivity lock = lockScreen();
		LockScreenTest.drag(lock, 0, -200);
		// With a PIN saved, the same upward drag no longer finishes the activity and shows
		// passwordInput instead.
		assertFalse(lock.isFinishing());
		assertNotNull(lock.passwordInput);

		choose(activity, "passwordType", 2);
		click(activity, "password");
		// With a password already saved, the first field asks for the old one; only the right
		// value opens MazeActivity for pattern type 2.
		EditText old = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
		old.setText("9999");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
		old.setText("1234");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MazeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wallpaperChosenIsDrawnAndDefaultClearsIt() throws Exception {
		// A 480×800 PNG filled with solid red, so any sampled pixel of the drawn wallpaper must be
		// red.
		File image = new File(app.getFilesDir(), "wall.png");
		Bitmap red = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LockScreenPreferenceActivity activity = open();
		click(activity, "getImage");
		// In the image dialog the negative button opens the system picker, and the positive button
		// restores the default (see 244).
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeds the picker's result back with a file URI; the screen stores it as imageUri, and
		// the next lock screen draws it as bitmaps.get(0).
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(Uri.fromFile(image).toString(), prefs.getString("imageUri", ""));
		Bitmap wallpaper = (Bitmap) lockScreen().bitmaps.get(0);
		assertEquals(Color.RED, wallpaper.getPixel(10, 10));

		click(activity, "getImage");
		press(AlertDialog.BUTTON_POSITIVE);
		// The default "x" proves the key was rewritten as empty rather than left missing.
		assertEquals("", prefs.getString("imageUri", "x"));
	}

	/**
	 * Touches down and up at (x, y) in the picker's own coordinates, confirms with OK, and returns
	 * the colour the picker then holds.
	 */
	static int pickColour(LockScreenPreferenceActivity activity, String key, float x, float y) {
		click(activity, key);
		ColorPickerView picker = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ColorPickerView.class);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		press(AlertDialog.BUTTON_POSITIVE);
		return picker.getColor();
	}

	@Test
	public void colourPickersSetTheRingAndTextColours() {
		LockScreenPreferenceActivity activity = open();
		// 125 px to the right of (160, 160) must give red; the text colour, picked 125 px above,
		// is only compared with what was saved.
		int ring = pickColour(activity, "picture_color", 160 + 125, 160);
		int text = pickColour(activity, "paint_color", 160, 160 - 125);
		assertEquals(Color.RED, ring);
		assertEquals(ring, prefs.getInt("picture_color", 0));
		assertEquals(text, prefs.getInt("paint_color", 0));

		LockScreenActivity lock = lockScreen();
		assertEquals(text, lock.lockView.timePaint.getColor());
		Bitmap frame = lock.lockView.bigPicture;
		// The alpha byte is masked off, so only the RGB of the ring picture's centre pixel is
		// compared.
		assertEquals(Color.RED & 0xffffff, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xffffff);
	}

	@Test
	public void trialStartsThenLocksTheFeaturesAndRestoresTheirDefaults() {
		open();
		// The first open records the trial start as the current minute's stamp, compared as a
		// number with a delta of 1.
		long started = prefs.getLong("probation", 0);
		assertEquals(Long.parseLong(minutesAgo(0)), started, 1);

		// Back-dates the trial start by 100 minutes and sets non-default values, so reopening must
		// end the trial: probation becomes 1, paint is white, font is "0", and the lock switch is
		// off.
		prefs.edit().putLong("probation", Long.parseLong(minutesAgo(100))).putInt("paint_color", Color.RED).putBoolean("lockScreen", true).commit();
		LockScreenPreferenceActivity activity = open();
		assertEquals(1, prefs.getLong("probation", 0));
		assertEquals(Color.WHITE, prefs.getInt("paint_color", 0));
		assertEquals("0", prefs.getString("ttf", ""));
		assertFalse(prefs.getBoolean("lockScreen", true));
		assertTrue(activity.locked);

		click(activity, "getImage");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// While locked, the image row opens a dialog whose positive button offers free points.
		assertEquals("免费获取积分", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void pointsAreShownAndActivationConsumesThemOrFailsOrOffersTheWall() {
		// The app id from R.string.ym_key3 keys the stub's balances; probation 1 means the trial
		// has already ended, as the previous test shows.
		int appId = Integer.valueOf(app.getString(R.string.ym_key3));
		prefs.edit().putLong("probation", 1).commit();
		DianJinServer.setBalance(appId, 10f);
		LockScreenPreferenceActivity activity = open();
		await(() -> "当前积分:10".equals(String.valueOf(activity.integralPreference.getSummary())));
		click(activity, "getImage");
		press(AlertDialog.BUTTON_POSITIVE);
		// With a balance of 10 the activation button opens the offer wall instead of activating.
		assertEquals("com.nd.dianjin.activity.OfferAppActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		DianJinServer.setBalance(appId, 30f);
		click(activity, "integral");
		// points is ten times the stub balance: 30 gives 300, and 18 gives 180 at 309.
		await(() -> activity.points == 300);
		DianJinServer.setBalance(appId, 18f);
		click(activity, "getImage");
		press(AlertDialog.BUTTON_POSITIVE);
		// the screen's balance query, sent with the activation, answers 18
		await(() -> ShadowToast.showedToast("激活失败,请重试！") && activity.points == 180);
		// A failed activation leaves ym_lock false.
		assertFalse(prefs.getBoolean("ym_lock", false));
		DianJinServer.setBalance(appId, 30f);
		click(activity, "integral");
		await(() -> activity.points == 300);
		click(activity, "getImage");
		press(AlertDialog.BUTTON_POSITIVE);
		await(() -> prefs.getBoolean("ym_lock", false));
		// A successful activation from 30 leaves 5 at the server, so 25 are consumed; the summary,
		// the analytics event and the unlocked state follow.
		assertEquals(5f, DianJinServer.balance(appId), 0f);
		assertEquals("当前积分:5", activity.integralPreference.getSummary());
		assertTrue(MobclickAgent.calls.contains("onEvent ym_lock"));
		assertTrue(activity.isUnlocked());
	}

	@Test
	public void aboutDialogButtons() {
		LockScreenPreferenceActivity activity = open();
		// The about dialog: positive opens the feedback service, neutral opens a market search for
		// the package, negative only dismisses it.
		click(activity, "feedBack");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(UMFeedbackService.calls.contains("openUmengFeedbackSDK"));
		click(activity, "feedBack");
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://search?q=cn.com.lw", shadowOf(app).getNextStartedActivity().getDataString());
		click(activity, "feedBack");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void bannerSpriteAndMediaAdAppearWhenTheirDelaysAllow() {
		// Storage mounted, media lasting 60000 ms, wifi active and the settings screen as the top
		// task are all in place before the screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Written straight into the field so getTypeName reports "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LockScreenPreferenceActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		View decor = open().getWindow().getDecorView();
		// On a fresh install no banner is added.
		assertNull(find(decor, AdsMogoLayout.class));
		// Stamps 31 and 21 minutes old are old enough for the banner, the media ad and the sprite
		// to appear on the next open.
		prefs.edit().putLong("probationAD", Long.parseLong(minutesAgo(31))).putLong("mediaAD", Long.parseLong(minutesAgo(21))).commit();
		View later = open().getWindow().getDecorView();
		assertNotNull(find(later, AdsMogoLayout.class));
		await(() -> find(later, AdPlayerView.class) != null);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The sprite is its own window, so it is looked for among the window manager's views
		// rather than in the screen's view tree.
		await(() -> ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(view -> view instanceof SpriteWindow));
	}

	@Test
	public void soundSliderShowsAndKeepsItsValue() {
		LockScreenPreferenceActivity activity = open();
		click(activity, "sound");
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBar1);
		TextView value = (TextView) dialog.findViewById(R.id.textView1);
		// The sound dialog's bar runs 0 to 10, its label shows "progress/10" and follows the bar,
		// and the value is saved only on OK.
		assertEquals(10, bar.getMax());
		assertEquals("5/10", value.getText().toString());
		bar.setProgress(7);
		assertEquals("7/10", value.getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, prefs.getInt("sound", 0));
	}
}
