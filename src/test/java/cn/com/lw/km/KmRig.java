package cn.com.lw.km;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.com.drasator.util.ApiClient;
import stubs.StubServers;

/** Set-up shared by the km tests (the stand-in servers, the device), and a wait for the kit's worker threads. */
public abstract class KmRig {

	@BeforeClass
	public static void startServers() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServers.stop();
	}

	/** An SD card, media files the player can open, and an ApiClient of this test's application. */
	@Before
	public void prepare() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 60000 ms duration and no preparation delay, so players
		// prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Clears ApiClient's static instance, so the next getInstance binds to this test's
		// application and not to one left from an earlier test.
		Field instance = ApiClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until found gives something other than null or false (10 s at most). */
	public static <T> T await(Callable<T> found) throws Exception {
		// 400 rounds of 20 ms looper time plus 25 ms real sleep: about 10 s of wall time and 8 s
		// of looper time.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T result = found.call();
			// Any non-null result other than Boolean.FALSE ends the wait, so a found view and TRUE
			// both count.
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(25);
		}
		fail("timed out");
		// Never reached, because fail throws.
		return null;
	}

	/** The first view of a type under root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		// Depth-first and pre-order: root itself is checked first, then each child subtree in
		// turn.
		if (type.isInstance(root))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
