/*
 * Runs the plug-in update path under Robolectric against the stub servers, which are started once
 * for the whole class. The four tests cover a full init that downloads, installs and reports the
 * plug-ins; a download that is resumed after the network drops and returns; a download cut off
 * before a restart; and a jar whose MD5 does not match. Downloads started directly report through
 * the `finished` semaphore, and init-driven runs are awaited by polling
 * TencentPluginServer.REPORTS. Installed files are checked byte for byte, or by MD5, against the
 * jars in DATA.
 */
package com.tencent.exmobwin.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.exmobwin.download.DownloadDao;
import com.tencent.exmobwin.download.DownloadInfo;
import com.tencent.exmobwin.spot.SpotListener;
import com.tencent.exmobwin.spot.SpotPluginManager;
import com.tencent.exmobwin.util.StorageUtil;
import com.tencent.spotmobwin.SpotAdManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import stubs.StubServers;
import stubs.TencentPluginServer;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {
	/**
	 * Holds the reference jars; each installed plug-in is compared with the file of the same name
	 * here.
	 */
	private static final File DATA = new File("stubs/server/data/tencent");
	private static final String SPOT_URL = "http://ads.example/plugin/jar/spot.jar";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Starts with no permits. The type-2 listener from newManager releases one permit per
	 * callback, so each awaitFinished waits for exactly one callback.
	 */
	private final Semaphore finished = new Semaphore(0);

	@BeforeClass
	public static void startServers() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServers.stop();
	}

	@Before
	public void clearReports() {
		// REPORTS is static and outlives a test, so without this awaitReport could return a report
		// left by an earlier test.
		TencentPluginServer.REPORTS.clear();
	}

	@Test
	public void updateCheckDownloadsInstallsAndReportsThePlugins() throws Exception {
		SpotPluginManager spot = SpotPluginManager.getInstance();
		SpotListener listener = new SpotListener() {
			@Override
			public String toString() {
				return "listener";
			}
		};
		// CALLS is static too; clearing it lets the check at the end see only this test's calls,
		// in their order.
		SpotAdManager.CALLS.clear();
		try {
			spot.init(context, "appId", "secret", "release");
			// The init reports two plug-in entries, and the loop below expects RESULT_OK for both.
			JSONArray reported = awaitReport(2).getJSONArray("plugins");
			for (String name : new String[] {"base", "spot"}) {
				File installed = new File(StorageUtil.getPluginDir(context, false), name + ".jar");
				assertArrayEquals(jar(name), Files.readAllBytes(installed.toPath()));
			}
			assertTrue(spot.isPluginReady(context));
			for (int i = 0; i < 2; i++)
				assertEquals(DownloadManager.RESULT_OK, reported.getJSONObject(i).getInt("code"));
			// Ad type 2 is the spot plug-in, matching the type that spotDownload sets.
			DownloadInfo saved = new DownloadDao(context, false).findByAdType(2);
			assertEquals("1", saved.getVersion());
			assertEquals(spot.getPluginDexPath(), saved.getStorePath());
			// 再次检查时带上已装好的版本
			JSONArray asked = PluginManager.getInstance().buildCheckRequest(new ArrayList(Arrays.asList(0, 2)))
					.getJSONArray("plugins");
			for (int i = 0; i < 2; i++)
				assertEquals("1", asked.getJSONObject(i).getString("version"));
			// 插件装好后，初始化、展示和销毁都经插件的类加载器到达插件
			spot.showSpotAd(context, listener);
		} finally {
			// Destroy runs even when an assertion fails, and it must also appear as the last
			// recorded call.
			spot.destroy();
		}
		// The anonymous listener's toString is what makes the middle entry read "show listener".
		assertEquals(Arrays.asList("init appId secret", "show listener", "destroy"), SpotAdManager.CALLS);
	}

	@Test
	public void interruptedDownloadResumesFromItsOffsetWhenTheNetworkReturns() throws Exception {
		byte[] jar = jar("spot");
		// The real jar's MD5 is used so that the resumed download passes verification.
		DownloadInfo info = spotDownload(StorageUtil.getMd5(new File(DATA, "spot.jar")));
		// 上次下载到一半时中断
		info.setFileSize(jar.length);
		// The offset and the partial file must agree. For example, a 1000-byte jar gets offset 500
		// and a file holding its first 500 bytes, so the resumed bytes join at the right place.
		info.setOffset(jar.length / 2);
		info.setStatus(1);
		File partial = new File(StorageUtil.getDownloadDir(context, true), "spot.jar");
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), Arrays.copyOf(jar, jar.length / 2));
		DownloadManager downloads = newManager(true);
		// With the servers down, the first attempt still has to call the listener, and the
		// asserted report code is -1.
		StubServers.stop();
		try {
			downloads.startDownload(info);
			awaitFinished();
			assertEquals(-1, info.getReportCode());
		} finally {
			// The servers are restarted in finally so that later tests have them even if the
			// assertion fails.
			StubServers.start();
		}
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager connectivity = shadowOf(manager);
		// Dropping to no network and then restoring the saved one sends two CONNECTIVITY_ACTION
		// broadcasts. The awaitFinished below expects the second broadcast to restart the
		// download.
		connectivity.setActiveNetworkInfo(null);
		networkChanged();
		connectivity.setActiveNetworkInfo(network);
		networkChanged();
		awaitFinished();
		File installed = new File(StorageUtil.getPluginDir(context, true), "spot.jar");
		assertArrayEquals(jar, Files.readAllBytes(installed.toPath()));
		DownloadInfo saved = new DownloadDao(context, true).findByAdType(2);
		assertEquals(jar.length, saved.getOffset());
		assertEquals(installed.getPath(), saved.getStorePath());
		// Not in a finally block, so a failed assertion above leaves this manager undestroyed.
		downloads.destroy();
	}

	@Test
	public void downloadCutOffBeforeARestartResumesFromItsOffset() throws Exception {
		SpotPluginManager spot = SpotPluginManager.getInstance();
		TencentPluginServer.cutAfter = 138;
		try {
			spot.init(context, "appId", "secret", "release");
			awaitReport(2);
		} finally {
			// Resetting here limits the cut to the first init even when awaitReport fails.
			TencentPluginServer.cutAfter = -1;
			spot.destroy();
		}
		DownloadInfo kept = new DownloadDao(context, false).findByAdType(2);
		assertEquals(1, kept.getPluginStatus());
		TencentPluginServer.REPORTS.clear();
		// RANGES is cleared so that the check below sees only the Range headers sent by the second
		// init.
		TencentPluginServer.RANGES.clear();
		spot = SpotPluginManager.getInstance();
		try {
			spot.init(context, "appId", "secret", "release");
			awaitReport(2);
		} finally {
			spot.destroy();
		}
		// The restarted init must resume from the kept offset; for example, an offset of 500 must
		// appear as "bytes=500-".
		assertTrue(TencentPluginServer.RANGES.toString(), TencentPluginServer.RANGES.contains("bytes=" + kept.getOffset() + "-"));
		File installed = new File(StorageUtil.getPluginDir(context, false), "spot.jar");
		assertEquals(StorageUtil.getMd5(new File(DATA, "spot.jar")), StorageUtil.getMd5(installed));
	}

	@Test
	public void jarWithWrongMd5IsDeletedReportedAndDownloadedAgain() throws Exception {
		DownloadInfo info = spotDownload("00000000000000000000000000000000");
		DownloadManager manager = newManager(false);
		manager.startDownload(info);
		awaitFinished();
		assertFalse(new File(StorageUtil.getDownloadDir(context, false), "spot.jar").exists());
		assertFalse(new File(StorageUtil.getPluginDir(context, false), "spot.jar").exists());
		// A report with one plug-in entry comes from this single download. Its code must be
		// RESULT_MD5_ERROR, and the two asserts above want both the downloaded and the installed
		// file gone.
		JSONObject reported = awaitReport(1).getJSONArray("plugins").getJSONObject(0);
		assertEquals(DownloadManager.RESULT_MD5_ERROR, reported.getInt("code"));
		// 重试时从头下载
		info.setMd5(StorageUtil.getMd5(new File(DATA, "spot.jar")));
		manager.startDownload(info);
		awaitFinished();
		assertArrayEquals(jar("spot"), Files.readAllBytes(new File(StorageUtil.getPluginDir(context, false), "spot.jar").toPath()));
		manager.destroy();
	}

	private DownloadManager newManager(boolean externalStorage) {
		// Only ad type 2, the type spotDownload sets, gets a listener, and that listener only
		// releases the semaphore.
		HashMap listeners = new HashMap();
		listeners.put(2, (PluginDownloadListener) finished::release);
		return new DownloadManager(context, externalStorage, listeners);
	}

	private static DownloadInfo spotDownload(String md5) {
		DownloadInfo info = new DownloadInfo();
		info.setType(2);
		info.setPluginVersion("1");
		info.setUrl(SPOT_URL);
		info.setMd5(md5);
		return info;
	}

	private void networkChanged() {
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the broadcast's receivers before this method returns, so the
		// test never races them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitFinished() throws InterruptedException {
		// Ten seconds per download; the assertion message names the download that did not finish.
		assertTrue("download did not finish", finished.tryAcquire(10, TimeUnit.SECONDS));
	}

	private static JSONObject awaitReport(int plugins) throws Exception {
		// Polls 200 times at 50 ms, about ten seconds in all, and returns the first report whose
		// plugin array has exactly the asked length.
		for (int i = 0; i < 200; i++) {
			for (JSONObject report : TencentPluginServer.REPORTS)
				if (report.getJSONArray("plugins").length() == plugins)
					return report;
			Thread.sleep(50);
		}
		fail("no download report of " + plugins + " plugins");
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	private static byte[] jar(String name) throws Exception {
		return Files.readAllBytes(new File(DATA, name + ".jar").toPath());
	}
}
