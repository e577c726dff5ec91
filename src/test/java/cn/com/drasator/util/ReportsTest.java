/*
 * Robolectric test on KmRig. It takes the network away, records an ad action and a list fetch, and
 * checks that both are kept in the km_store preferences. It then brings the network back while the
 * server URL points at a failing path, and checks that the reports are kept again after the failed
 * sends. Last, it broadcasts connectivity again with the real URL and expects KmServer to receive
 * both reports and the store to be emptied.
 */
package cn.com.drasator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import cn.com.lw.km.KmRig;
import stubs.KmServer;

/** Reports that could not be sent are kept, and AdKmMR sends them when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends KmRig {

	/**
	 * Sends CONNECTIVITY_ACTION and idles the main looper so the registered receivers run before
	 * the test continues.
	 */
	void connectivityChanged() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsKeptOfflineAreSentWhenConnectivityReturns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// With no active network the app sees itself offline; the original network info is held in
		// online to restore later.
		network.setActiveNetworkInfo(null);
		Config.appKey = "offline";
		AdStore.dispatchAd(app, 137, 5, 5, 0);
		ApiClient.getInstance(app).fetchListPage("offline", 4, null, 2);
		SharedPreferences kept = app.getSharedPreferences("km_store", 0);
		await(() -> kept.contains(AdStore.ACTIONS));
		// The list fetch is stored as the page argument and the key joined by a comma; the action
		// is stored as the key followed by its four numbers.
		assertEquals("2,offline", kept.getString(AdStore.ADS, null));
		assertEquals("offline,137,5,5,0", kept.getString(AdStore.ACTIONS, null));

		// back online but the server fails: kept again
		network.setActiveNetworkInfo(online);
		String serverUrl = Config.serverUrl;
		Config.serverUrl = "http://km.example/none";
		try {
			int before = Collections.frequency(KmServer.REQUESTS, "/none");
			connectivityChanged();
			// Waits for four more requests to the failing path, then checks that both keys are
			// back in the store.
			await(() -> Collections.frequency(KmServer.REQUESTS, "/none") == before + 4);
			await(() -> kept.contains(AdStore.ACTIONS) && kept.contains(AdStore.ADS));
		} finally {
			// Restoring the URL in finally keeps the rest of the test pointed at KmServer even if
			// an await fails.
			Config.serverUrl = serverUrl;
		}

		connectivityChanged();
		await(() -> KmServer.REPORTS.contains("offline,137,5,5,0") && KmServer.REPORTS.contains("offline"));
		await(() -> !kept.contains(AdStore.ACTIONS));
		// The list entry must be gone as well, once the server has recorded both reports.
		assertFalse(kept.contains(AdStore.ADS));
	}
}
