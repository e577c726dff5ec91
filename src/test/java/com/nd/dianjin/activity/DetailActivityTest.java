/*
 * Opens the offer wall and waits for ten rows. From the third row it opens the reward-steps
 * dialog, then the detail screen, and checks the name, version and size line, description toggle,
 * screenshots, download button and back button. Row views are reached by numeric ids, and the
 * detail screen is built from the Intent the wall started.
 */
package com.nd.dianjin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.other.DianJinHarness;
import com.nd.dianjin.ui.widget.DetailActionBar;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

/** Job 3: an offer's detail screen and its reward steps, opened from its row on the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServers.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServers.stop();
	}

	@Test
	public void showsTheOfferWithScreenshotsDescriptionAndRewardSteps() {
		OfferAppActivity wall = DianJinHarness.openWall();
		XListView apps = DianJinHarness.find(wall.getWindow().getDecorView(), XListView.class).get(0);
		DianJinHarness.await(() -> DianJinHarness.rows(apps) == 10);
		View row = apps.getChildAt(2);
		row.findViewById(10102).performClick();
		// apps.getChildAt(2) is read again rather than reusing row, so each check follows the view
		// that now sits at that position.
		DianJinHarness.await(() -> apps.getChildAt(2).findViewById(10100).isShown());
		// the row's reward steps, in the more-rewards dialog
		apps.getChildAt(2).findViewById(10111).performClick();
		Dialog rewards = ShadowDialog.getLatestDialog();
		// The steps list fills after the dialog opens; two steps are expected, and the dialog must
		// name 快记账.
		DianJinHarness.await(() -> {
			List<ListView> steps = DianJinHarness.find(rewards.getWindow().getDecorView(), ListView.class);
			return steps.get(0).getAdapter().getCount() == 2;
		});
		assertTrue(DianJinHarness.find(rewards.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(text -> text.getText().toString().equals("快记账")));
		rewards.dismiss();

		assertTrue(apps.getChildAt(2).findViewById(10100).isEnabled());
		apps.getChildAt(2).findViewById(10100).performClick();
		Intent started = shadowOf(wall).getNextStartedActivity();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started).setup().get();

		DetailView view = DetailActivity.getDetailView(detail);
		assertEquals("快记账", view.nameView.getText().toString());
		// The version and the size are joined with " | ".
		assertEquals("1.4 | 81.92 kB", view.versionView.getText().toString());
		DianJinHarness.await(() -> view.briefDescView.getText().length() > 0);
		assertEquals("轻松记账", view.briefDescView.getText().toString());
		// There are three screenshots and one page-indicator child per screenshot.
		assertEquals(3, view.imageGallery.getCount());
		assertEquals(3, view.pageIndicator.getChildCount());

		// Each toggle swaps the brief and full descriptions and changes its own label.
		view.toggleView.performClick();
		assertEquals(View.VISIBLE, view.fullDescView.getVisibility());
		assertEquals(View.GONE, view.briefDescView.getVisibility());
		assertEquals("-收缩", view.toggleView.getText().toString());
		view.toggleView.performClick();
		assertEquals(View.VISIBLE, view.briefDescView.getVisibility());

		DetailActionBar bar = view.getActionBar();
		assertEquals("免费下载", DianJinHarness.find(bar, Button.class).get(0).getText().toString());
		// Back must finish the detail activity.
		view.backView.performClick();
		assertTrue(detail.isFinishing());
	}
}
