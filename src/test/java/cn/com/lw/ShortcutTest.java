/*
 * Tests the six-row shortcut list screen and the lock screen's shortcut icons. setUp installs a
 * notes app with a MAIN/LAUNCHER activity so that it appears in the app chooser, and switches the
 * status bar on before each test and off after it. A slot gets its app through the chooser and
 * returns to its default through the restore row. Dragging the lock picture onto a slot's icon
 * then starts the stored app, or the slot's default, and finishes the lock screen.
 */
package cn.com.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	/**
	 * The label is given as nonLocalizedLabel so the chooser can show it without any resources for
	 * the package.
	 */
	static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Set before any activity is built; tearDown puts "NO_STATUS_BAR" back so later tests are
		// not affected.
		LockScreenTest.statusBar("STANDARD_STATUS_BAR");
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.shared), Context.MODE_PRIVATE);
		PackageInfo info = new PackageInfo();
		info.packageName = NOTES.getPackageName();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = NOTES.getPackageName();
		info.applicationInfo.nonLocalizedLabel = "记事本";
		shadowOf(app.getPackageManager()).installPackage(info);
		// Both the activity and its launcher filter are needed for a query for launcher apps to
		// return it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(NOTES);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(NOTES, launcher);
	}

	@After
	public void tearDown() throws Exception {
		LockScreenTest.statusBar("NO_STATUS_BAR");
	}

	/**
	 * Reads the "ItemText" entry from the map behind the given row of activity.items.
	 */
	static String label(ShortcutListActivity activity, int row) {
		return (String) ((Map) activity.items.get(row)).get("ItemText");
	}

	@Test
	public void slotIsChosenFromLauncherAppsAndRestored() {
		ShortcutListActivity activity = Robolectric.buildActivity(ShortcutListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Six rows: row 0 is the camera slot, with "相机" as its default label, and row 5 is the
		// restore action.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("相机", label(activity, 0));

		list.performItemClick(null, 0, 0);
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
		assertEquals("记事本", ((Map) apps.getAdapter().getItem(0)).get("dialogitem_value"));
		apps.performItemClick(null, 0, 0);
		// Slot 0's choice is kept under packageName0 and className0, and the row is relabelled at
		// once.
		assertEquals(NOTES.getPackageName(), prefs.getString("packageName0", ""));
		assertEquals(NOTES.getClassName(), prefs.getString("className0", ""));
		assertEquals("记事本", label(activity, 0));

		list.performItemClick(null, 5, 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default "x" proves the package key was emptied, not removed.
		assertEquals("", prefs.getString("packageName0", "x"));
		assertEquals("相机", label(activity, 0));
		assertEquals("还原成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortcutIconLaunchesItsAppOrTheDefaultAndUnlocks() {
		prefs.edit().putString("packageName0", NOTES.getPackageName()).putString("className0", NOTES.getClassName()).commit();
		LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		// The offset is the rect's centre minus the picture's top-left corner minus half its size,
		// which moves the picture's centre onto the icon; for example, centre x 300, pictureX 200
		// and width 100 give 300 - 200 - 50 = 50.
		LockScreenTest.drag(activity, activity.lockView.cameraRect.centerX() - activity.lockView.pictureX - activity.lockView.picture.getWidth() / 2,
				activity.lockView.cameraRect.centerY() - activity.lockView.pictureY - activity.lockView.picture.getHeight() / 2);
		assertEquals(NOTES, shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		LockScreenTest.drag(activity, activity.lockView.browserRect.centerX() - activity.lockView.pictureX - activity.lockView.picture.getWidth() / 2,
				activity.lockView.browserRect.centerY() - activity.lockView.pictureY - activity.lockView.picture.getHeight() / 2);
		// The browser slot has nothing stored, so it opens its default web address.
		assertEquals("http://www.google.com/m?source-android-home", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}
}
