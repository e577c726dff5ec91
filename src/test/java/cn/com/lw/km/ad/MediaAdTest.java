/*
 * Starts media ads through MediaManager.startAd on a plain activity and checks what reaches the
 * screen: fetching, playback, the delayed close button, the simple layout's sound button, the
 * server-error path and the landing page a tap opens. startAd waits until an AdPlayerView appears
 * under the content view, because the fetch runs on worker threads. Views inside the ad are found
 * by integer tags, and KmServer.REPORTS holds the reports the ad sends.
 */
package cn.com.lw.km.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.drasator.util.Config;
import cn.com.lw.km.KmRig;
import cn.com.lw.km.MediaManager;
import cn.com.lw.km.view.ImageGallery;
import cn.com.lw.util.AdKmMD;
import stubs.KmServer;

/** The media ad as the settings screen's AdController starts it, on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class MediaAdTest extends KmRig {
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * These tests use slot 8 for the full player and 9 for the simple layout. The returned view is
	 * whatever the wait finds first under the content view.
	 */
	AdPlayerView startAd(int slot) throws Exception {
		MediaManager.startAd(activity, slot, "ymkey", "hiapk", false);
		return await(() -> find(activity.findViewById(android.R.id.content), AdPlayerView.class));
	}

	@Test
	public void adIsFetchedShownPlayedAndClosed() throws Exception {
		AdPlayerView ad = startAd(8);
		// Tag 0 is the close button, and it must start hidden.
		View close = ad.findViewWithTag(0);
		assertEquals(View.GONE, close.getVisibility());
		assertTrue(ad.cached);
		assertTrue(ad.player.isPlaying());
		await(() -> KmServer.REPORTS.contains("ymkey,137,5,5,0"));
		MediaPlayer first = ad.player;
		// The view tagged 2 restarts playback with a new MediaPlayer, so the player must be a
		// different instance and be playing.
		ad.findViewWithTag(2).performClick();
		assertNotSame(first, ad.player);
		assertTrue(ad.player.isPlaying());
		// After 3 s of looper time the close button shows. Closing removes the ad from its parent
		// and drops its player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertNull(ad.getParent());
		assertNull(ad.player);
	}

	@Test
	public void simpleLayoutPlaysOnTheSoundButtonAndCloses() throws Exception {
		AdPlayerView ad = startAd(9);
		// In the simple layout playback waits for the sound button. The first click plays and
		// changes its tag from 4 to 3; the second pauses and leaves playState at 2.
		assertEquals(0, ad.playState);
		ImageView sound = ad.findViewWithTag(4);
		sound.performClick();
		assertTrue(ad.player.isPlaying());
		assertEquals(3, sound.getTag());
		sound.performClick();
		assertFalse(ad.player.isPlaying());
		assertEquals(2, ad.playState);
		ImageView close = ad.findViewWithTag(0);
		assertNotNull(close.getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		close.performClick();
		assertNull(ad.getParent());
	}

	@Test
	public void serverErrorShowsNothing() throws Exception {
		String serverUrl = Config.serverUrl;
		Config.serverUrl = "http://km.example/none";
		// Exceptions from worker threads are caught by a temporary default handler instead of
		// ending the run. The handler and the server URL are both restored in finally.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			// Threads that were absent before the call and carry the default Thread- name are
			// taken as the ones startAd created. Each is joined for up to 10 s, so the checks run
			// after they end.
			Set<Thread> running = Thread.getAllStackTraces().keySet();
			MediaManager.startAd(activity, 8, "ymkey", "hiapk", false);
			for (Thread worker : Thread.getAllStackTraces().keySet())
				if (!running.contains(worker) && worker.getName().startsWith("Thread-"))
					worker.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(find(activity.findViewById(android.R.id.content), AdPlayerView.class));
			assertNull(crash[0]);
		} finally {
			Config.serverUrl = serverUrl;
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void tappingTheAdOpensTheLandingPage() throws Exception {
		AdPlayerView ad = startAd(8);
		ad.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdKmMD.class.getName(), started.getComponent().getClassName());
		// The landing page is built from the started Intent. Its gallery must fill with 2 images,
		// and its close button must appear only after a delay and then finish the activity.
		AdKmMD landing = Robolectric.buildActivity(AdKmMD.class, started).setup().get();
		View page = landing.findViewById(android.R.id.content);
		ImageGallery gallery = find(page, ImageGallery.class);
		await(() -> gallery.getAdapter().getCount() == 2);
		assertEquals("锁屏主题", find(page, TextView.class).getText().toString());
		ImageView close = find(page, ImageView.class);
		assertFalse(close.isShown());
		await(close::isShown);
		close.performClick();
		assertTrue(landing.isFinishing());
	}
}
