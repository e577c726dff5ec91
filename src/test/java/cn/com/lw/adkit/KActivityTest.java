/*
 * Checks the AdKzKA detail page and the download flow it starts: showing the content, loading by
 * ad id, download notifications, install detection, and the state reports sent for each step. The
 * detail helper fetches an ad through AdRequestClient and opens the page with the ad serialized
 * into the intent, as a list item does. The download helper taps the parent of the text 免费下载.
 * Notifications are read from the shadow NotificationManager by id and reports from
 * AdkitServer.REPORTS, both with waitFor because downloads finish in the background.
 */
package cn.com.lw.adkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lw.util.AdKzKA;
import cn.com.lw.util.AdKzKR;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.AdkitServer;

/** The detail page AdKzKA, downloads and install detection, with their reports. */
@RunWith(RobolectricTestRunner.class)
public class KActivityTest extends AdkitTestSupport {
	private Application app;
	/**
	 * Shadow of the system NotificationManager, kept so each test can read notifications by id.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = device();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The detail page as a list item opens it. */
	private AppDetailView detail(int adId) throws Exception {
		// The shortcut false and applist true extras match an opening from the list. The helper
		// returns the view held by the activity's contentLoader.
		AdBody ad = AdRequestClient.getInstance(app).requestAd(adId);
		Intent intent = new Intent(app, AdKzKA.class).putExtra("message", ad.serialize()).putExtra("shortcut", false).putExtra("applist", true);
		KActivity activity = open(AdKzKA.class, intent);
		return activity.contentLoader.contentView;
	}

	/** Taps the page's download button. */
	private static void download(AppDetailView view) {
		((android.view.View) find(view, TextView.class).stream().filter(t -> "免费下载".contentEquals(t.getText())).findFirst().get().getParent()).performClick();
	}

	/**
	 * Joins the text of every TextView under the view in tree order, with '|' after each, so a
	 * prefix check fixes both the texts and their order.
	 */
	private static String texts(AppDetailView view) {
		StringBuilder all = new StringBuilder();
		for (TextView text : find(view, TextView.class))
			all.append(text.getText()).append('|');
		return all.toString();
	}

	@Test
	public void detailShowsTheAdAndItsIntroExpandsAndCollapses() throws Exception {
		AppDetailView view = detail(101);
		assertTrue(texts(view).startsWith("天气通|示例工作室|每天的天气预报，装机必备|"));
		ImageStrip shots = find(view, ImageStrip.class).get(0);
		// The strip's first child holds the two screenshots.
		assertEquals(2, ((android.view.ViewGroup) shots.getChildAt(0)).getChildCount());
		// the screenshots (light grey) replace their placeholders, in the strip and in the full-screen gallery
		ImageView shot = (ImageView) ((android.view.ViewGroup) shots.getChildAt(0)).getChildAt(1);
		// Both the strip's second image and the gallery's second item must take the screenshot's
		// colour, showing that each received the loaded bitmap.
		waitFor(() -> ((BitmapDrawable) shot.getDrawable()).getBitmap().getPixel(0, 0) == 0xffe6e6e6
				&& ((BitmapDrawable) view.gallery.getItemAtPosition(1)).getBitmap().getPixel(0, 0) == 0xffe6e6e6);
		// The more button toggles the intro between unlimited lines and 5.
		view.moreButton.performClick();
		assertEquals(Integer.MAX_VALUE, view.introView.getMaxLines());
		view.moreButton.performClick();
		assertEquals(5, view.introView.getMaxLines());
	}

	@Test
	public void detailLoadsByAdIdAndSaysWhenItCannot() throws Exception {
		// Opened with only an adId, the page loads the ad itself. contentLoader may still be null
		// at first, hence the wait.
		KActivity byId = open(AdKzKA.class, new Intent(app, AdKzKA.class).putExtra("adId", 102));
		waitFor(() -> byId.contentLoader != null);
		assertTrue(texts(byId.contentLoader.contentView).startsWith("记事本|"));

		// Ad 999 does not load, so the page must finish itself and toast 加载失败.
		KActivity missing = open(AdKzKA.class, new Intent(app, AdKzKA.class).putExtra("adId", 999));
		waitFor(missing::isFinishing);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadNotifiesCompletionWithInstallThenTheInstallIsDetectedAndReported() throws Exception {
		AppDetailView view = detail(101);
		download(view);
		// On completion the notification switches to stat_sys_download_done. Its contentIntent
		// carries the install Intent, typed as an Android package archive and pointing at the
		// saved APK.
		waitFor(() -> notifications.getNotification(200101).icon == android.R.drawable.stat_sys_download_done);
		Intent install = shadowOf(notifications.getNotification(200101).contentIntent).getSavedIntent();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/kuguo/apps/101/com.example.weather.apk"));
		// States 3 and 4 for ad 101 must both be reported by the end of the download.
		waitFor(() -> AdkitServer.REPORTS.contains("101,3;@0") && AdkitServer.REPORTS.contains("101,4;@0"));

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.weather";
		// The package is added to the shadow PackageManager before the broadcast, so it is already
		// installed when the receiver handles PACKAGE_ADDED.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// to the manifest's receiver (Robolectric's manifest receivers hold only actions, no data scheme)
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")).setClass(app, AdKzKR.class));
		// Detecting the install changes the notification icon to ic_menu_agenda and reports state
		// 5.
		waitFor(() -> notifications.getNotification(200101).icon == android.R.drawable.ic_menu_agenda);
		waitFor(() -> AdkitServer.REPORTS.contains("101,5;@0"));
	}

	@Test
	public void failedDownloadNotifiesTheFailure() throws Exception {
		// Ad 107's download fails, so its notification must get the error icon and the title 下载失败.
		AppDetailView view = detail(107);
		download(view);
		waitFor(() -> notifications.getNotification(200107).icon == android.R.drawable.stat_notify_error);
		assertEquals("下载失败", notifications.getNotification(200107).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void theInstallerAfterASecondDownloadIsReportedForTheSecondAd() throws Exception {
		// Two downloads finish one after the other.
		download(detail(101));
		waitFor(() -> notifications.getNotification(200101).icon == android.R.drawable.stat_sys_download_done);
		download(detail(102));
		waitFor(() -> notifications.getNotification(200102).icon == android.R.drawable.stat_sys_download_done);
		// The running task list is then set so that the system package installer is on top, and
		// the state 6 report must name the later ad, 102.
		ActivityManager.RunningTaskInfo installer = new ActivityManager.RunningTaskInfo();
		installer.topActivity = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(installer));
		waitFor(() -> AdkitServer.REPORTS.contains("102,6;@0"));
	}
}
