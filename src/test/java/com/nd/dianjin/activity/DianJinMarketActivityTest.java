/*
 * Robolectric tests of DianJinMarketActivity, the shop screen, and of WebDialog. The first test
 * waits for a session id and opens the activity with the orange style. Through the PostingWebView
 * shadow it checks that the home page is opened by a POST whose body carries the session id and
 * token. It then clicks the navigation views and feeds page starts to the web view client by hand.
 * It checks which views are enabled, that an unknown page hides the web view, and that one view
 * finishes the activity. The other tests check the bar background and a plain image load, and that
 * WebDialog keeps an https address as given.
 */
package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.webkit.WebView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.NinePatchUtils;
import com.nd.dianjin.other.WebDialog;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServers;

/** Job 7: the shop screen opens with the session, navigates and checks the pages it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DianJinMarketActivityTest.PostingWebView.class)
public class DianJinMarketActivityTest {
	/**
	 * HOME and ACCOUNT must match the posted and loaded addresses exactly, since assertEquals
	 * compares the whole strings.
	 */
	static final String HOME = "http://market.example/index.php/sdk_web/index/index/";
	static final String ACCOUNT = "http://market.example/index.php/sdk_web/exchange/account/";

	/** Robolectric's WebView, keeping what is posted. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * URL and body of the last postUrl call: both are null until the activity posts, and each
		 * call overwrites them.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/**
	 * Runs once before any test of the class, so every test uses the same started server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	@Test
	public void opensWithTheSessionNavigatesAndChecksPages() {
		DianJinHarness.initialize();
		// Waits for a session id first, because the expected POST body below is built from
		// sessionId and token.
		DianJinHarness.await(() -> AppSettings.getInstance().sessionId != null);
		// The style extra is the enum's ordinal, an int, not its name.
		Intent intent = new Intent().putExtra("style", DianJinPlatform.OfferWallStyle.ORANGE.ordinal());
		DianJinMarketActivity shop = Robolectric.buildActivity(DianJinMarketActivity.class, intent).setup().get();
		WebView web = DianJinMarketActivity.getWebView(shop);
		// Shadow.extract gives the PostingWebView that @Config attached, exposing postedUrl and
		// postedData.
		PostingWebView shadow = Shadow.extract(web);

		// The expected body is built from these values: a session id abc and token xyz give
		// id=abc&token=xyz, compared with the body decoded as UTF-8.
		String session = new String(AppSettings.getInstance().sessionId);
		assertEquals(HOME, shadow.postedUrl);
		assertEquals("id=" + session + "&token=" + AppSettings.getInstance().token, new String(shadow.postedData, StandardCharsets.UTF_8));

		shop.findViewById(10117).performClick();
		assertEquals(ACCOUNT, shadow.getLastLoadedUrl());
		// Robolectric runs no real page load, so onPageStarted is called by hand to let the
		// activity update its views for the page now shown.
		shadow.getWebViewClient().onPageStarted(web, ACCOUNT, null);
		assertFalse(shop.findViewById(10117).isEnabled());
		assertTrue(shop.findViewById(10115).isEnabled());
		shop.findViewById(10115).performClick();
		assertEquals(HOME, shadow.getLastLoadedUrl());
		shadow.getWebViewClient().onPageStarted(web, HOME, null);
		assertFalse(shop.findViewById(10115).isEnabled());

		String missing = "http://market.example/index.php/sdk_web/exchange/missing/";
		shadow.getWebViewClient().onPageStarted(web, missing, null);
		// await runs the main looper in 5 ms steps for up to 15 seconds, so the hiding may come
		// from posted work rather than at once.
		DianJinHarness.await(() -> web.getVisibility() == View.INVISIBLE);

		shop.findViewById(10119).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void drawsTheBarAsNinePatchAndPlainImagesWhole() throws Exception {
		DianJinHarness.initialize();
		DianJinHarness.await(() -> AppSettings.getInstance().sessionId != null);
		// An empty Intent, so no style extra is given this time.
		DianJinMarketActivity shop = Robolectric.buildActivity(DianJinMarketActivity.class, new Intent()).setup().get();
		assertTrue(shop.findViewById(10116).getBackground() instanceof NinePatchDrawable);
		// an image without nine-patch marks, through the same loader
		Drawable plain = NinePatchUtils.loadDrawable(shop, "dianjin_goback.png");
		// The cast fails if the loader returns a NinePatchDrawable; a width of 30 checks that no
		// edge pixels were cut from the plain image.
		assertEquals(30, ((BitmapDrawable) plain).getBitmap().getWidth());
	}

	@Test
	public void webDialogOpensASecureAddressAsGiven() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The empty lambda is the dialog's callback; whether it is called is not checked here.
		WebDialog dialog = new WebDialog(activity, () -> {
		});
		dialog.setUrl("https://webmarket.example/index.php/sdk_web/index/index/");
		dialog.show();
		// The dialog must be shown before its window and decor view can be searched for the
		// WebView.
		WebView web = DianJinHarness.find(dialog.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("https://webmarket.example/index.php/sdk_web/index/index/", shadowOf(web).getLastLoadedUrl());
	}
}
