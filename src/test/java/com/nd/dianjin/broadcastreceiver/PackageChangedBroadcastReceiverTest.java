/*
 * Robolectric tests of PackageChangedBroadcastReceiver. Each test downloads one wall offer to the
 * end and fakes its install by adding a package and a launcher activity to Robolectric's package
 * manager. It then hands the package broadcast to the receivers the manifest lists. A listener set
 * on the receiver records the code and amount reported. The server's rewarding flag and balance
 * decide the outcome: a rewarding offer credits the app, launches the package and removes the APK
 * and its record, and a non-rewarding one credits nothing. Offline, the install is kept as
 * installed, and a later removal returns the offer to downloaded.
 */
package com.nd.dianjin.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.DownloadCommands;
import com.nd.dianjin.other.DownloadListDataManager;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DianJinServer;
import stubs.StubServers;

/** Job 5: installing a downloaded offer reports it, activates it and tells the app the reward; removing it resets it. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangedBroadcastReceiverTest {
	/**
	 * Code and amount the listener last got; -1 means nothing has arrived. JUnit makes a new
	 * instance per test, so each test starts at -1.
	 */
	private final float[] reward = { -1, -1 };

	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	/** Downloads the wall's offer at the position, as a tap on its button does, and returns it once downloaded. */
	private AppInfo download(int position) {
		OfferAppActivity wall = DianJinHarness.openWall();
		XListView apps = DianJinHarness.find(wall.getWindow().getDecorView(), XListView.class).get(0);
		DianJinHarness.await(() -> DianJinHarness.rows(apps) == 10);
		AppInfo app = AppListCache.getAppList(1).get(position);
		// The + 1 skips the list's header view to reach the row of the offer.
		apps.getChildAt(position + 1).findViewById(10009).performClick();
		DianJinHarness.await(() -> app.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		// The listener is set after the download and before the caller installs, so it gets the
		// install's report.
		PackageChangedBroadcastReceiver.setListener((code, money) -> {
			reward[0] = code;
			reward[1] = money;
		});
		return app;
	}

	/** What Android does when the user installs the package: it is there, with a launcher activity, and it is said. */
	private static void install(String packageName) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
		// installPackage makes the package known to the package manager.
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		// Registered for ACTION_MAIN with CATEGORY_LAUNCHER, so a launcher lookup for the package
		// finds packageName.Main, the component the reward test expects started.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
		// The data URI is "package:" followed by the package name, the form Android uses for
		// package broadcasts.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	/** Hands a package broadcast to the receivers the manifest declares for it, as Android does. */
	private static void deliver(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		List<String> receivers = new ArrayList<>();
		// queryBroadcastReceivers matches the Intent against the receiver filters declared in the
		// manifest.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			receivers.add(receiver.activityInfo.name);
		// Fails if the manifest does not route this action to PackageChangedBroadcastReceiver.
		assertTrue(receivers.contains(PackageChangedBroadcastReceiver.class.getName()));
		// Each receiver is created with its no-argument constructor and called directly on the
		// test thread.
		try {
			for (String receiver : receivers)
				((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure fails the test.
			throw new AssertionError(e);
		}
	}

	@Test
	public void rewardsTheInstallOfADownloadedOffer() {
		AppInfo weather = download(0);
		// Server state is set after the download and before the install that reads it.
		DianJinServer.setRewarding(weather.getId(), true);
		DianJinServer.setBalance(DianJinHarness.APP_ID, 10f);
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(DownloadCommands.getDownloadFilePath(app, weather.getDownloadUrl()));
		assertTrue(apk.exists());
		// Discards the install Intent started when the download finished, so the check below sees
		// the package launch.
		shadowOf(app).getNextStartedActivity();

		install(weather.getPackageName());
		DianJinHarness.await(() -> reward[0] != -1);
		// Code 7 with amount 5 for a rewarding install; the balance goes 10 + 5 = 15.
		assertEquals(7f, reward[0], 0f);
		assertEquals(5f, reward[1], 0f);
		assertEquals(15f, DianJinServer.balance(DianJinHarness.APP_ID), 0f);
		assertTrue(weather.getActivationTime() > 0);
		assertEquals(new ComponentName(weather.getPackageName(), weather.getPackageName() + ".Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
		// After a rewarded install both the APK and its download record are gone.
		assertFalse(apk.exists());
		assertEquals(null, DownloadListDataManager.getInstance().getDownloadBeanByUrl(weather.getDownloadUrl()));
	}

	@Test
	public void anOfferNotMarkedRewardingCreditsNothing() {
		AppInfo dictionary = download(4);
		DianJinServer.setRewarding(dictionary.getId(), false);
		DianJinServer.setBalance(DianJinHarness.APP_ID, 10f);
		install(dictionary.getPackageName());
		DianJinHarness.await(() -> reward[0] != -1);
		// Code 8 is reported, the balance stays at 10, and the activation time stays 0.
		assertEquals(8f, reward[0], 0f);
		assertEquals(10f, DianJinServer.balance(DianJinHarness.APP_ID), 0f);
		assertEquals(0, dictionary.getActivationTime());
	}

	@Test
	public void anInstallOfflineIsKeptAndItsRemovalResetsTheOffer() {
		AppInfo ledger = download(1);
		DianJinServer.setRewarding(ledger.getId(), true);
		Application app = RuntimeEnvironment.getApplication();
		// A null active network puts the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		install(ledger.getPackageName());
		DianJinHarness.await(() -> reward[0] != -1);
		// Offline also reports code 8, and the offer is still marked APP_INSTALLED.
		assertEquals(8f, reward[0], 0f);
		assertEquals(AppInstallState.APP_INSTALLED, ledger.getAppInstallState());

		// Removal keeps the APK, so the offer goes back to downloaded and can be installed again.
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + ledger.getPackageName())));
		DianJinHarness.await(() -> ledger.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		assertTrue(new File(DownloadCommands.getDownloadFilePath(app, ledger.getDownloadUrl())).exists());
	}
}
