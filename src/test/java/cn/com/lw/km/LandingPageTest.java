/*
 * Opens the landing page for ad 137 and checks its list of recommended items. Each row's icon must
 * come through the file-backed bitmap cache, tapping a row must start the item's APK URL, and the
 * footer must load further pages. The active network is removed and restored to show that a failed
 * page load keeps the current items and brings the footer text back.
 */
package cn.com.lw.km;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import cn.com.drasator.util.ApiClient;
import cn.com.lw.km.ad.AppRowView;
import cn.com.lw.km.bitmap.FileBitmapLoader;
import cn.com.lw.util.AdKmMD;

/** The landing page's list of recommended items: icons through the bitmap cache, pages on demand. */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest extends KmRig {

	@Test
	public void iconListLoadsIconsThroughTheCacheAndMoreOnDemand() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The Intent that start records on the application is taken from the shadow and used to
		// build AdKmMD, so the page runs as it would when launched.
		MDActivity.start(app, 0, ApiClient.getInstance(app).fetchById("137").serialize());
		MDActivity page = Robolectric.buildActivity(AdKmMD.class, shadowOf(app).getNextStartedActivity()).setup().get();
		await(() -> page.items.size() == 3);
		// rows 202 and 203 share 201's icon URL; each still gets its own icon file
		for (int adId = 201; adId <= 203; adId++) {
			int id = adId;
			// Icon files are kept per ad id under km/icon, so rows that share a URL still get
			// separate files. The wait compares by identity with the drawable FileBitmapLoader
			// returns for that path.
			String icon = new File(Environment.getExternalStorageDirectory(), "km/icon/" + id + "/icon.png").getPath();
			await(() -> {
				AppRowView row = (AppRowView) page.listView.findViewWithTag(id);
				return row != null && row.icon.getDrawable() == FileBitmapLoader.loadDrawable(page, icon);
			});
		}
		page.listView.findViewWithTag(201).performClick();
		assertEquals("http://km.example/res/201/app.apk", shadowOf(page).getNextStartedActivity().getDataString());
		ListAdapter adapter = page.listView.getAdapter();
		// The adapter's last position is the footer; its TextView is kept as more.
		TextView more = find(adapter.getView(adapter.getCount() - 1, null, page.listView), TextView.class);

		// offline: the page stays and the footer asks again
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		// With no active network the footer click must fail without adding items, and the footer
		// must show text again.
		network.setActiveNetworkInfo(null);
		more.performClick();
		await(() -> more.getText().length() > 0);
		assertEquals(3, page.items.size());
		network.setActiveNetworkInfo(online);

		more.performClick();
		// The next page brings the list to 5 and keeps the footer. One more click finds nothing
		// new and hides the footer, leaving item 205 last.
		await(() -> page.items.size() == 5 && more.getText().length() > 0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		await(() -> more.getVisibility() == View.GONE);
		assertEquals(5, page.items.size());
		assertEquals(205, page.items.get(4).position);
	}
}
