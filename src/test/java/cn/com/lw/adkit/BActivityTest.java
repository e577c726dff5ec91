/*
 * Drives the AdKzBA list page under Robolectric and checks list paging and caching, row reuse,
 * search, banners, touch routing and channel web pages. Each test opens a fresh page with the
 * inherited open helper and finds views by type under the decor view. Loading runs off the main
 * thread, so the tests wait with waitFor. AdkitServer.REQUESTS and REPORTS are shared records that
 * the tests count or search, so request checks compare against a count taken before the action
 * rather than an absolute number.
 */
package cn.com.lw.adkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lw.km.bitmap.IconBitmaps;
import cn.com.lw.util.AdKzBA;
import cn.com.lw.util.AdKzKA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AdkitServer;

/** The list page AdKzBA, opened as the sprite opens it: lists, paging, cache, search, banners, channel pages. */
@RunWith(RobolectricTestRunner.class)
public class BActivityTest extends AdkitTestSupport {
	/**
	 * The application from device(); every Intent and started-activity check in these tests goes
	 * through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = device();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the page is started from the application rather
	 * than from an activity.
	 */
	private AdKzBA open() {
		return open(AdKzBA.class, new Intent(app, AdKzBA.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Returns the first AppListView under the decor view whose type field matches; these tests use
	 * 0 for the apps list and 7 for the competitive page. It throws AssertionError instead of
	 * returning null, so a missing list fails at once with its type in the message.
	 */
	private static AppListView list(AdKzBA activity, int type) {
		for (AppListView list : find(activity.getWindow().getDecorView(), AppListView.class))
			if (list.type == type)
				return list;
		throw new AssertionError("no list of type " + type);
	}

	/** The 精品 page, its tab tapped, with its banners and list loaded. */
	private static AppListView competitive(AdKzBA activity) throws Exception {
		// Index 3 among the page's TextViews is taken as the competitive tab. Waiting for two
		// shown apps proves its list has loaded before callers inspect the banner or send touches.
		AppListView competitive = list(activity, 7);
		activity.onClick(find(activity.getWindow().getDecorView(), TextView.class).get(3));
		waitFor(() -> competitive.shownApps.size() == 2);
		return competitive;
	}

	/**
	 * Counts the exact matches of query among every request recorded so far. REQUESTS keeps
	 * growing as pages open, so callers compare against a count taken earlier.
	 */
	private int requests(String query) {
		int n = 0;
		for (String request : AdkitServer.REQUESTS)
			n += request.equals(query) ? 1 : 0;
		return n;
	}

	@Test
	public void appsLoadPageToTheTotalAndComeFromTheCacheWhileFresh() throws Exception {
		AppListView apps = list(open(), 0);
		// The first page holds 5 of the 7 apps, so the footer stays visible. Clicking it loads the
		// other 2, and with 7 of 7 shown it must hide.
		waitFor(() -> apps.shownApps.size() == 5);
		assertEquals(7, apps.getTotalCount());
		assertEquals(View.VISIBLE, apps.listView.footerText.getVisibility());
		apps.listView.footerText.performClick();
		waitFor(() -> apps.shownApps.size() == 7);
		assertEquals(View.GONE, apps.listView.footerText.getVisibility());
		assertEquals("天气通", ((AdBody) apps.shownApps.get(0)).apkName);

		// the cache shows at once; the first reopening refreshes its first page (its time was never marked), the next does not
		int before = requests("list?type=2&offset=0");
		// before is read first so that requests from the first opening do not count. The second
		// opening must add exactly one first-page request and the third must add none.
		AppListView second = list(open(), 0);
		waitFor(() -> second.shownApps.size() == 7 && requests("list?type=2&offset=0") == before + 1);
		AppListView third = list(open(), 0);
		waitFor(() -> third.shownApps.size() == 5);
		// Gives any late refresh from the third opening time to arrive before asserting that the
		// count is still before + 1.
		Thread.sleep(300);
		assertEquals(before + 1, requests("list?type=2&offset=0"));

		// an item opens the detail page with the ad and reports state 2
		third.listView.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the intent that the item click started, so it is read
		// before anything else starts an activity.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(AdKzKA.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("message").startsWith("看天气。"));
		waitFor(() -> AdkitServer.REPORTS.contains("101,2;@0"));

		// tapping the 游戏 tab, then the next frame draws
		View decor = ((AdKzBA) third.getContext()).getWindow().getDecorView();
		find(decor, TextView.class).get(1).performClick();
		// Idling runs the tab switch. Drawing the decor into a bitmap of its own size then
		// exercises the game tab's layout and drawing, and the test passes as long as nothing
		// throws.
		shadowOf(Looper.getMainLooper()).idle();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aReusedRowShowsItsOwnRatingAndAtMostFiveStars() throws Exception {
		AppListView apps = list(open(), 0);
		waitFor(() -> apps.shownApps.size() == 5);
		Drawable yellow = IconBitmaps.loadDrawable(app, "YellowSatrBitmap_Key");
		// the list hands the row of 天气通 (4 stars) to 记事本 (3 stars) as it scrolls, then to an ad rated 6
		View row = apps.listView.getAdapter().getView(0, null, apps.listView);
		// Passing the previous row as convertView repeats the recycling a ListView does on scroll.
		// The stars must therefore be reset from the new item's own rating, giving 3 yellow stars,
		// not 4.
		row = apps.listView.getAdapter().getView(1, row, apps.listView);
		// Stars are matched with ==, so only an ImageView holding the very drawable that
		// loadDrawable returned counts as yellow.
		assertEquals(3, find(row, ImageView.class).stream().filter(star -> star.getDrawable() == yellow).count());
		((AdBody) apps.shownApps.get(2)).starCount = 6;
		// The third item's rating was set to 6 just above, and the row must still show no more
		// than 5 yellow stars.
		row = apps.listView.getAdapter().getView(2, row, apps.listView);
		assertEquals(5, find(row, ImageView.class).stream().filter(star -> star.getDrawable() == yellow).count());
	}

	@Test
	public void searchListsResultsAndSaysWhenNothingIsFound() throws Exception {
		AdKzBA activity = open();
		// The page's first ImageView opens the search dialog. The input, the results list and the
		// search button are then all looked up in that dialog's decor view.
		find(activity.getWindow().getDecorView(), ImageView.class).get(0).performClick();
		View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText input = find(panel, EditText.class).get(0);
		SearchListView results = find(panel, SearchListView.class).get(0);
		input.setText("必备");
		find(panel, ImageView.class).get(0).performClick();
		// The query 必备 matches two ads, with 天气通 first.
		waitFor(() -> results.displayed.size() == 2);
		assertEquals("天气通", ((AdBody) results.displayed.get(0)).apkName);

		input.setText("没有这个");
		find(panel, ImageView.class).get(0).performClick();
		// A query with no match must both empty the displayed results and show the not-found
		// toast.
		waitFor(() -> "未搜索到相关产品！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, results.displayed.size());
	}

	@Test
	public void bannersLoadAboveTheCompetitiveListAndOpenTheirKeywordList() throws Exception {
		AdKzBA activity = open();
		competitive(activity);
		BannerView banner = find(activity.getWindow().getDecorView(), BannerView.class).get(0);
		// The competitive page loads two banners, the first titled 装机必备.
		assertEquals(2, banner.banners.length);
		assertEquals("装机必备", banner.banners[0].title);
		// The cast to BitmapDrawable inside the wait below runs on the placeholder too. The wait
		// ends once pixel (0,0) has the banner image's colour.
		ImageView first = (ImageView) banner.imageViews.get(0);
		// the banner image (orange) replaces the placeholder
		waitFor(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0) == 0xfffa7800);
		first.performClick();
		// Clicking a banner opens a dialog whose SearchListView lists that banner's keyword
		// results; two are expected.
		SearchListView keywordList = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SearchListView.class).get(0);
		waitFor(() -> keywordList.displayed.size() == 2);
	}

	/**
	 * The qualifier runs this test at xxhdpi density. A height above zero after idling shows the
	 * banner was laid out there.
	 */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void bannersShowOnAnXxhdpiScreen() throws Exception {
		AdKzBA activity = open();
		competitive(activity);
		BannerView banner = find(activity.getWindow().getDecorView(), BannerView.class).get(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(banner.getHeight() > 0);
	}

	@Test
	public void aVerticalDragOnTheBannerScrollsTheList() throws Exception {
		LoadMoreListView list = competitive(open()).listView;
		shadowOf(Looper.getMainLooper()).idle();
		// the banner is the list's header, at its top
		touch(list, MotionEvent.ACTION_DOWN, 0, 0, 50, 20);
		// Moving from y 20 to 50 and then 80 at a fixed x is a purely vertical drag that starts on
		// the banner header. The list must take it over and report SCROLL_STATE_TOUCH_SCROLL
		// before the finger lifts.
		touch(list, MotionEvent.ACTION_MOVE, 0, 0, 50, 50);
		touch(list, MotionEvent.ACTION_MOVE, 0, 0, 50, 80);
		assertEquals(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, list.scrollState);
		touch(list, MotionEvent.ACTION_UP, 0, 0, 50, 80);
	}

	@Test
	public void channelPagesOpenTheServersUrls() throws Exception {
		// Constructing AutoNavigationLoader starts the channel load. Waiting until one channel
		// record is stored makes sure the page opened next finds it.
		new AutoNavigationLoader(app);
		waitFor(() -> AppUtils.loadChannelRecords(app).length == 1);
		AdKzBA activity = open();
		WebView page = find(activity.getWindow().getDecorView(), WebView.class).get(0);
		// The page's WebView must have loaded the URL from that channel record.
		assertEquals("http://ad.adkit.example/pages/news.html", shadowOf(page).getLastLoadedUrl());
	}
}
