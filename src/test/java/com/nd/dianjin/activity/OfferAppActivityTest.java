/*
 * Robolectric tests of OfferAppActivity, the offer wall, and of ViewPagerTitleIndicator. The wall
 * tests open it through DianJinHarness.openWall, drive it with clicks and synthetic touch events,
 * and wait with DianJinHarness.await for background loads. They check the first page of 10 offers
 * out of the 12 the server counts, the load-more footer, pull to refresh, the games tab, and the
 * side menu starting the download manager and the shop. A second wall opened on the same Intent
 * reuses the list kept in AppListCache. The indicator tests build a 600 by 60 indicator by hand
 * and read what it draws through a recording Canvas and what taps report.
 */
package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.nd.dianjin.other.DianJinHarness.find;
import static com.nd.dianjin.other.DianJinHarness.openWall;
import static com.nd.dianjin.other.DianJinHarness.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.dianjin.activity.pager.ViewPagerTitleIndicator;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.other.OfferAppListController;
import com.nd.dianjin.other.TabPagerAdapter;
import com.nd.dianjin.ui.widget.MenuView;
import com.nd.dianjin.ui.widget.ShowMenuLayout;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** Job 2: the offer wall, opened as the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class OfferAppActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	/**
	 * Dispatches one MotionEvent at x 10 and the given y, with down time and event time both now
	 * and meta state 0.
	 */
	static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
	}

	@Test
	public void showsTwoTabsPagedAndRefreshedWithASideMenu() {
		OfferAppActivity wall = openWall();
		List<XListView> lists = find(wall.getWindow().getDecorView(), XListView.class);
		XListView apps = lists.get(0);
		// rows counts the wrapped adapter's items, leaving out the XListView's header and footer
		// views.
		DianJinHarness.await(() -> rows(apps) == 10);
		// AppListCache is process-wide; type 1 holds the rows of the first tab.
		List<AppInfo> shown = AppListCache.getAppList(1);
		assertEquals("天气通", shown.get(0).getName());
		// The server's total of 12 exceeds the 10 loaded, which is why a next page exists.
		assertEquals(12, AppListCache.getTotalCount(1));

		// load more: the footer fetches the next page
		TextView more = find(apps.getChildAt(apps.getChildCount() - 1), TextView.class).get(0);
		// The footer is the list's last child, and its first TextView takes the click; after it
		// all 12 are shown and the footer hides, as no page is left.
		more.performClick();
		DianJinHarness.await(() -> rows(apps) == 12);
		assertEquals(View.GONE, more.getVisibility());

		// pull to refresh: the list is fetched again from the first page, and can page on
		touch(apps, MotionEvent.ACTION_DOWN, 10);
		// The pull goes from y 10 to y 300, 290 pixels; the refresh is checked at once after
		// ACTION_UP.
		touch(apps, MotionEvent.ACTION_MOVE, 100);
		touch(apps, MotionEvent.ACTION_MOVE, 300);
		touch(apps, MotionEvent.ACTION_UP, 300);
		assertTrue(apps.isRefreshing());
		DianJinHarness.await(() -> !apps.isRefreshing());
		// Refresh drops the second page: only the first 10 come back, and the footer shows again
		// because 2 remain.
		assertEquals(10, rows(apps));
		assertEquals(View.VISIBLE, more.getVisibility());

		// the games tab
		ViewPager pager = find(wall.getWindow().getDecorView(), ViewPager.class).get(0);
		pager.setCurrentItem(1, true);
		// The second XListView found in the tree is the games tab's list; its 3 rows are awaited
		// after the switch.
		XListView games = lists.get(1);
		DianJinHarness.await(() -> rows(games) == 3);

		// the side menu: the download manager, and the shop the server allows
		ShowMenuLayout menuButton = find(wall.getWindow().getDecorView(), ShowMenuLayout.class).get(0);
		assertTrue(menuButton.isEnabled());
		menuButton.performClick();
		// Opening the menu is awaited, as the shown state is not checked straight after the click.
		DianJinHarness.await(() -> OfferAppActivity.isMenuShown(wall));
		MenuView menu = find(wall.getWindow().getDecorView(), MenuView.class).get(0);
		assertEquals(View.VISIBLE, menu.findViewById(MenuView.ITEM_SHOP).getVisibility());
		menu.findViewById(MenuView.ITEM_DOWNLOAD).performClick();
		// getNextStartedActivity takes started activities off a queue, so each check after a click
		// sees only the activity that click started.
		assertEquals(DownloadManagerActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(MenuView.ITEM_SHOP).performClick();
		assertEquals(DianJinMarketActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reopenedWallLoadsTheRestOfTheCachedList() {
		OfferAppActivity wall = openWall();
		XListView apps = find(wall.getWindow().getDecorView(), XListView.class).get(0);
		// The first 10 rows are awaited so the cache holds them before the wall opens again.
		DianJinHarness.await(() -> rows(apps) == 10);

		// the wall opened again shows the 10 offers kept, and can fetch the other 2
		OfferAppActivity again = Robolectric.buildActivity(OfferAppActivity.class, wall.getIntent()).setup().get();
		// Built from the first wall's Intent, with no initialize in between, so AppListCache still
		// holds the 10 kept offers.
		XListView kept = find(again.getWindow().getDecorView(), XListView.class).get(0);
		// getChildCount includes header and footer views, so more than 10 children means the kept
		// rows are laid out.
		DianJinHarness.await(() -> kept.getChildCount() > 10);
		TextView more = find(kept.getChildAt(kept.getChildCount() - 1), TextView.class).get(0);
		// The footer stays visible because only 10 of 12 are shown.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		DianJinHarness.await(() -> rows(kept) == 12);
	}

	/** A title indicator of the given titles over a pager of as many pages, 600 by 60 pixels, that keeps the titles tapped. */
	static ViewPagerTitleIndicator indicator(Activity activity, List<String> tapped, String... names) {
		// An 8 by 8 blank bitmap is the one bitmap drawn, and red is the colour of the middle
		// title, as the draw test checks.
		ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(activity,
				new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), Color.RED);
		ViewPager pager = new ViewPager(activity);
		// With no names the pager gets no adapter at all, the case
		// titleIndicatorTakesAPagerWithoutAdapter covers.
		if (names.length > 0) {
			SparseArray<String> titles = new SparseArray<String>();
			SparseArray<OfferAppListController> pages = new SparseArray<OfferAppListController>();
			for (int i = 0; i < names.length; i++) {
				titles.put(i, names[i]);
				// Every index gets a null controller, one per title.
				pages.put(i, null);
			}
			pager.setAdapter(new TabPagerAdapter(pages, titles, activity));
		}
		indicator.setViewPager(pager);
		// Each tap is kept as index, a space and the title, e.g. "1 游戏".
		indicator.setOnItemClickListener((index, title) -> tapped.add(index + " " + title));
		// Measured and laid out at exactly 600 by 60, so tap positions and drawn x positions fall
		// in a known width.
		indicator.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		indicator.layout(0, 0, 600, 60);
		return indicator;
	}

	static void tap(View view, float x) {
		// Down and up at the same x, at y 30, the vertical middle of the 60-pixel indicator, with
		// no move between.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 30, 0));
	}

	@Test
	public void titleIndicatorWithThreeTitlesMarksAndTapsTheTitlesShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> tapped = new ArrayList<String>();
		ViewPagerTitleIndicator indicator = indicator(activity, tapped, "应用", "游戏", "商城");
		// the pager on its last page: the titles turn round, "游戏", "商城", "应用" are shown, "商城" in the middle
		indicator.onPageChanged(2, 0);
		Map<String, Integer> colours = new HashMap<String, Integer>();
		List<Bitmap> arrows = new ArrayList<Bitmap>();
		// The Canvas draws nothing and only records calls: the colour of each title drawn, and
		// every bitmap drawn.
		indicator.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Titles drawn outside the 600-pixel width are left out, so only titles that fall
				// inside it are mapped.
				if (x >= 0 && x < 600)
					colours.put(text, paint.getColor());
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				arrows.add(bitmap);
			}
		});
		assertEquals(1, arrows.size());
		assertEquals(Color.RED, (int) colours.get("商城"));
		// A title away from the middle is drawn in #3c404b.
		assertEquals(Color.parseColor("#3c404b"), (int) colours.get("游戏"));

		// x 50 falls on the left title, 游戏, index 1; x 550 on the right one, 应用, index 0, which
		// has wrapped round after the last page.
		tap(indicator, 50);
		tap(indicator, 550);
		assertEquals(List.of("1 游戏", "0 应用"), tapped);
	}

	@Test
	public void titleIndicatorTakesAPagerWithoutAdapter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> tapped = new ArrayList<String>();
		ViewPagerTitleIndicator indicator = indicator(activity, tapped);
		// Drawing and tapping with no adapter must not throw, and a tap reports nothing.
		indicator.draw(new Canvas());
		tap(indicator, 50);
		assertEquals(List.of(), tapped);
	}
}
