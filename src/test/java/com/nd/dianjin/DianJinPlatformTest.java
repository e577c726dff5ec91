package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.DianJinHarness.Answer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.DianJinServer;
import stubs.StubServers;

/** Job 1's error paths (its points balance and consume are tested through the settings screen, cn.com.lw.SettingsTest). */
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
	public void refusesAConsumeBeyondTheBalanceAndFailsWithoutTheServer() {
		DianJinHarness.initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DianJinServer.setBalance(DianJinHarness.APP_ID, 18f);
		Answer refused = new Answer();
		DianJinPlatform.consume(activity, 19, refused);
		assertNotEquals(0, refused.await());
		assertEquals(null, refused.result);
		assertEquals(18f, DianJinServer.balance(DianJinHarness.APP_ID), 0f);

		StubServers.stop();
		try {
			Answer balance = new Answer();
			DianJinPlatform.getBalance(activity, balance);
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
