/*
 * Checks that getBalance reports a failure when the server is down. The harness is initialised and
 * the activity built while the server still runs, and the server is stopped just before the call.
 */
package com.nd.dianjin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.DianJinHarness.Answer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** Job 1's error path (its points balance and consume, refused or not, are tested through the settings screen, cn.com.lw.SettingsTest). */
@RunWith(RobolectricTestRunner.class)
public class DianJinPlatformTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	@Test
	public void failsWithoutTheServer() {
		DianJinHarness.initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Stopping here affects the server shared by the whole class, so finally restarts it for
		// the @AfterClass stop. A failed restart is rethrown as AssertionError.
		StubServers.stop();
		try {
			Answer balance = new Answer();
			DianJinPlatform.getBalance(activity, balance);
			// Failure shows as -1 from await together with a null result.
			assertEquals(-1, balance.await());
			assertEquals(null, balance.result);
		} finally {
			try {
				StubServers.start();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}
}
