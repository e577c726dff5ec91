package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.nd.dianjin.other.DianJinHarness.find;
import static com.nd.dianjin.other.DianJinHarness.openWall;
import static com.nd.dianjin.other.DianJinHarness.rows;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.ui.widget.MenuView;
import com.nd.dianjin.ui.widget.ShowMenuLayout;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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

	static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
	}

	@Test
	public void showsTwoTabsPagedAndRefreshedWithASideMenu() {
		OfferAppActivity wall = openWall();
		List<XListView> lists = find(wall.getWindow().getDecorView(), XListView.class);
		XListView apps = lists.get(0);
		DianJinHarness.await(() -> rows(apps) == 10);
		List<AppInfo> shown = AppListCache.getAppList(1);
		assertEquals("天气通", shown.get(0).getName());
		assertEquals(12, AppListCache.getTotalCount(1));

		// load more: the footer fetches the next page
		TextView more = find(apps.getChildAt(apps.getChildCount() - 1), TextView.class).get(0);
		more.performClick();
		DianJinHarness.await(() -> rows(apps) == 12);
		assertEquals(View.GONE, more.getVisibility());

		// pull to refresh: the list is fetched again from the first page, and can page on
		touch(apps, MotionEvent.ACTION_DOWN, 10);
		touch(apps, MotionEvent.ACTION_MOVE, 100);
		touch(apps, MotionEvent.ACTION_MOVE, 300);
		touch(apps, MotionEvent.ACTION_UP, 300);
		assertTrue(apps.isRefreshing());
		DianJinHarness.await(() -> !apps.isRefreshing());
		assertEquals(10, rows(apps));
		assertEquals(View.VISIBLE, more.getVisibility());

		// the games tab
		ViewPager pager = find(wall.getWindow().getDecorView(), ViewPager.class).get(0);
		pager.setCurrentItem(1, true);
		XListView games = lists.get(1);
		DianJinHarness.await(() -> rows(games) == 3);

		// the side menu: the download manager, and the shop the server allows
		ShowMenuLayout menuButton = find(wall.getWindow().getDecorView(), ShowMenuLayout.class).get(0);
		assertTrue(menuButton.isEnabled());
		menuButton.performClick();
		DianJinHarness.await(() -> OfferAppActivity.isMenuShown(wall));
		MenuView menu = find(wall.getWindow().getDecorView(), MenuView.class).get(0);
		assertEquals(View.VISIBLE, menu.findViewById(MenuView.ITEM_SHOP).getVisibility());
		menu.findViewById(MenuView.ITEM_DOWNLOAD).performClick();
		assertEquals(DownloadManagerActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(MenuView.ITEM_SHOP).performClick();
		assertEquals(DianJinMarketActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
	}
}
