package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.DianJinHarness.Answer;
import com.nd.dianjin.other.AppSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.DianJinServer;
import stubs.StubServers;

/** Job 1: registration, points balance and consume, as the settings screen's AdController calls them. */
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
	public void registersThenQueriesAndConsumesPoints() {
		DianJinHarness.initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DianJinServer.setBalance(DianJinHarness.APP_ID, 30f);

		Answer balance = new Answer();
		DianJinPlatform.getBalance(activity, balance);
		assertEquals(0, balance.await());
		assertEquals(30f, balance.result);
		assertEquals((Integer) DianJinHarness.APP_ID, DianJinServer.sessionApp(new String(AppSettings.getInstance().sessionId)));

		Answer consumed = new Answer();
		DianJinPlatform.consume(activity, 12, consumed);
		assertEquals(0, consumed.await());
		assertEquals(18, consumed.result);

		Answer refused = new Answer();
		DianJinPlatform.consume(activity, 19, refused);
		assertNotEquals(0, refused.await());
		assertEquals(18f, DianJinServer.balance(DianJinHarness.APP_ID), 0f);
	}

	@Test
	public void balanceFailsWithoutTheServer() {
		DianJinHarness.initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Answer registered = new Answer();
		DianJinPlatform.getBalance(activity, registered);
		registered.await();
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
