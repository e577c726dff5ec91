/*
 * Tests OfferBanner built in code. It must cycle through all twelve listed offers in order,
 * showing each one's reward text, and must keep its BannerReceiver registered only while attached
 * to a window. receivers() counts those registrations on the shadow application, and showing()
 * reads the view the banner's switcher currently shows.
 */
package com.nd.dianjin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.other.BannerReceiver;
import com.nd.dianjin.other.DianJinHarness;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** Job 6: a banner that an app creates in code rotates the server's offers, page after page. */
@RunWith(RobolectricTestRunner.class)
public class OfferBannerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	@Test
	public void rotatesOffersFromTheServer() {
		DianJinHarness.initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OfferBanner banner = new OfferBanner(activity);
		activity.setContentView(banner);
		// the window manager shows the app's window
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		String[] names = { "天气通", "快记账", "随手拍", "掌上公交", "有道词条", "手电筒", "省电管家", "美食菜谱", "小说阅读", "音乐随身听",
				"地图导航", "闹钟" };
		for (String name : names) {
			DianJinHarness.await(() -> showing(banner).getAppInfo() != null && showing(banner).getAppInfo().getName().equals(name));
			assertEquals("激活获得" + showing(banner).getAppInfo().getRewardTip(""), showing(banner).mReward.getText().toString());
			// Each 5 s step of looper time must bring the next name in the list, and the loop
			// covers all twelve.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		}
	}

	@Test
	public void listensOnlyWhileAttached() {
		DianJinHarness.initialize();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		activity.setContentView(frame);
		OfferBanner banner = new OfferBanner(activity);
		// Construction alone registers nothing; attaching registers one receiver. After detach,
		// attach and detach again the count must be back to 0, so a repeated attach leaves no
		// extra registration.
		assertEquals(0, receivers());
		frame.addView(banner);
		assertEquals(1, receivers());
		// taken out of its layout, put back and taken out again
		frame.removeView(banner);
		frame.addView(banner);
		frame.removeView(banner);
		assertEquals(0, receivers());
	}

	/**
	 * Counts the receivers registered on the application that are BannerReceiver instances.
	 */
	static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.getBroadcastReceiver() instanceof BannerReceiver).count();
	}

	static BannerView showing(OfferBanner banner) {
		return (BannerView) banner.mBannersSwitcher.getCurrentView();
	}
}
