/*
 * Robolectric tests of DownloadService, driven through the offer wall's rows and
 * DownloadManagerActivity. Clicks on a row's views start, pause, resume and delete downloads.
 * DianJinHarness.await hands each started service command to a DownloadService it builds and runs
 * the main looper until a condition holds. The tests read the offer's AppInstallState and
 * progress, the APK file on disk, toasts, the manager's group texts and the Range headers the
 * server logged. They check that one download runs at a time and a resume asks only for the
 * missing bytes. They also check that a 200 reply to a resume replaces the part file, a missing
 * file fails with a toast, and a stray pause broadcast changes nothing.
 */
package com.nd.dianjin.appdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nd.dianjin.activity.DownloadManagerActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.DownloadCommands;
import com.nd.dianjin.other.DownloadListDataManager;
import com.nd.dianjin.other.DownloadStarter;
import com.nd.dianjin.ui.widget.MenuView;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.DianJinServer;
import stubs.StubServers;

/** Job 4: an offer's APK downloads through DownloadService, with pause, resume and delete, and the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	/**
	 * Header rows come first and only laid-out rows are children, so the first visible position is
	 * subtracted: position 2 with one header and first visible 0 is child 3.
	 */
	static View row(XListView list, int position) {
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/**
	 * Collects the text of every TextView under root in tree order; Buttons count too, as they
	 * extend TextView.
	 */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView view : DianJinHarness.find(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	@Test
	public void downloadsPausesResumesWithRangeAndDeletes() throws Exception {
		OfferAppActivity wall = DianJinHarness.openWall();
		Application app = RuntimeEnvironment.getApplication();
		XListView apps = DianJinHarness.find(wall.getWindow().getDecorView(), XListView.class).get(0);
		DianJinHarness.await(() -> DianJinHarness.rows(apps) == 10);
		// The third offer of list type 1; its file path on disk is derived from its download URL.
		AppInfo camera = AppListCache.getAppList(1).get(2);
		File apk = new File(DownloadCommands.getDownloadFilePath(app, camera.getDownloadUrl()));

		// download, then pause part way
		row(apps, 2).findViewById(10009).performClick();
		// Progress above 0 shows bytes have arrived, so the pause below stops a running download.
		DianJinHarness.await(() -> camera.getProgress() > 0);
		assertEquals(AppInstallState.APP_DOWNLOADING, camera.getAppInstallState());
		// one download at a time
		row(apps, 3).findViewById(10009).performClick();
		// The second start is refused while one runs, and offer 3 stays not installed.
		assertEquals("若要下载此应用，请先暂停下载中的应用！", ShadowToast.getTextOfLatestToast());
		assertEquals(AppInstallState.APP_NOT_INSTALLED, AppListCache.getAppList(1).get(3).getAppInstallState());
		// A second click on the same view pauses the running download.
		row(apps, 2).findViewById(10009).performClick();
		DianJinHarness.await(() -> camera.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE);
		// A one-element array, so the lambda can keep the last length it read between polls.
		long[] length = { -1 };
		// Ends when two polls in a row read the same file length, showing that writing has stopped
		// after the pause.
		DianJinHarness.await(() -> {
			long was = length[0];
			length[0] = apk.length();
			return was == length[0];
		});
		// The part file is non-empty and shorter than the full size, so the resume has bytes left
		// to fetch.
		assertTrue(length[0] > 0 && length[0] < camera.getSize());

		// the download manager shows it as downloading; resuming there asks the server for the rest only
		wall.findViewById(MenuView.ITEM_DOWNLOAD).performClick();
		// The menu click started the manager; it is built from that Intent.
		Intent manage = shadowOf(wall).getNextStartedActivity();
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, manage).setup().get();
		ExpandableListView groups = DianJinHarness.find(manager.getWindow().getDecorView(), ExpandableListView.class).get(0);
		// The downloading group header carries its count, here 1.
		assertTrue(texts(groups).contains("正在下载 (1)"));
		Button resume = DianJinHarness.find(groups, Button.class).get(0);
		// A paused row's button reads 继续.
		assertEquals("继续", resume.getText().toString());
		resume.performClick();
		DianJinHarness.await(() -> camera.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		// The resume asked for bytes from the part's length on: a 4096-byte part gives
		// bytes=4096-.
		assertTrue(DianJinServer.ranges().contains("/files/com.example.camera.apk bytes=" + length[0] + "-"));
		assertArrayEquals(DianJinServer.apk("com.example.camera.apk"), Files.readAllBytes(apk.toPath()));
		// The install Intent is started from the application, not from the wall.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The group counts move once the download is done: 下载完成 rises to 1 and 正在下载 drops to 0.
		DianJinHarness.await(() -> texts(groups).contains("下载完成 (1)"));
		assertTrue(texts(groups).contains("正在下载 (0)"));

		// a second download, deleted while it runs
		AppInfo bus = AppListCache.getAppList(1).get(3);
		row(apps, 3).findViewById(10009).performClick();
		DianJinHarness.await(() -> bus.getProgress() > 0);
		// 10101 is clicked only once the click on 10102 has made it shown.
		row(apps, 3).findViewById(10102).performClick();
		DianJinHarness.await(() -> row(apps, 3).findViewById(10101).isShown());
		row(apps, 3).findViewById(10101).performClick();
		DianJinHarness.await(() -> bus.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED);
		// Delete removes both the file and the record in DownloadListDataManager.
		assertFalse(new File(DownloadCommands.getDownloadFilePath(app, bus.getDownloadUrl())).exists());
		assertEquals(null, DownloadListDataManager.getInstance().getDownloadBeanByUrl(bus.getDownloadUrl()));
	}

	@Test
	public void aResumeFromAServerThatIgnoresTheRangeKeepsTheFileWhole() throws Exception {
		OfferAppActivity wall = DianJinHarness.openWall();
		XListView apps = DianJinHarness.find(wall.getWindow().getDecorView(), XListView.class).get(0);
		DianJinHarness.await(() -> DianJinHarness.rows(apps) == 10);
		AppInfo camera = AppListCache.getAppList(1).get(2);
		File apk = new File(DownloadCommands.getDownloadFilePath(RuntimeEnvironment.getApplication(), camera.getDownloadUrl()));
		row(apps, 2).findViewById(10009).performClick();
		DianJinHarness.await(() -> camera.getProgress() > 0);
		row(apps, 2).findViewById(10009).performClick();
		long[] length = { -1 };
		DianJinHarness.await(() -> {
			long was = length[0];
			length[0] = apk.length();
			// Waits both for the paused state and for a steady length, because the two can come at
			// different times.
			return camera.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE && was == length[0];
		});

		// the server sends the whole file again with 200: it replaces the part, it isn't added to it
		DianJinServer.setIgnoringRange(true);
		// finally restores the server even if the wait times out, so later tests see normal Range
		// handling.
		try {
			row(apps, 2).findViewById(10009).performClick();
			// The wait also ends once the file grows beyond the full size, so a body added to the
			// part fails the final check at once instead of timing out.
			DianJinHarness.await(() -> camera.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL
					|| apk.length() > camera.getSize());
		} finally {
			DianJinServer.setIgnoringRange(false);
		}
		assertArrayEquals(DianJinServer.apk("com.example.camera.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aFileTheServerNoLongerHasFailsTheDownload() {
		OfferAppActivity wall = DianJinHarness.openWall();
		XListView apps = DianJinHarness.find(wall.getWindow().getDecorView(), XListView.class).get(0);
		DianJinHarness.await(() -> DianJinHarness.rows(apps) == 10);
		AppInfo ledger = AppListCache.getAppList(1).get(1);
		// The server now has no file to serve for this name.
		DianJinServer.setRemoved("com.example.ledger.apk", true);
		try {
			row(apps, 1).findViewById(10009).performClick();
			// Waiting for either state lets a wrong success end the wait too, which the assertion
			// below then reports.
			DianJinHarness.await(() -> ledger.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE
					|| ledger.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		} finally {
			DianJinServer.setRemoved("com.example.ledger.apk", false);
		}
		// A failed download ends paused, and the toast names the offer.
		assertEquals(AppInstallState.APP_DOWNLOAD_PAUSE, ledger.getAppInstallState());
		assertEquals("快记账 下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPauseOfADownloadNotInTheListIsTakenQuietly() {
		// Only the platform is started: no wall and no download exist, so the list has no record
		// for this URL.
		Application app = DianJinHarness.initialize();
		String url = "http://api.example/files/com.example.camera.apk";
		// Sent to the action stored in AppSettings.downloadReceiver: type 3 with a URL and a
		// progress string, which the test name calls a pause.
		app.sendBroadcast(new Intent(AppSettings.getInstance().downloadReceiver).putExtra("type", 3)
				.putExtra("file_url", url).putExtra("progress_progress", "40.0"));
		// The broadcast reaches its receiver only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DownloadStarter.isDownloading);
		assertEquals(null, DownloadListDataManager.getInstance().getDownloadBeanByUrl(url));
	}
}
