/*
 * Detail screen of one app, built in code. From top to bottom: a styled title bar with a back
 * button, a scrolling column with name, version, a screenshot Gallery with page dots and a
 * collapsible description, and a DetailActionBar fixed at the bottom. Callers fill the public
 * views. setScreenshots installs the gallery adapter and resets the dots. updateButtonState
 * forwards download state to the action bar. The constructor's style is an OfferWallStyle ordinal
 * that picks title-bar art, button look and theme colour.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.OfferWallButtons;
import com.nd.dianjin.other.OfferWallTextViews;
import com.nd.dianjin.ui.widget.DetailActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情界面: 名称、版本与大小、截图、简介/详细介绍与下载栏
 */
public class DetailView extends LinearLayout {

	public TextView nameView;
	public TextView versionView;
	public TextView toggleView;
	public TextView briefDescView;
	public TextView fullDescView;
	public Button backView;
	public Gallery imageGallery;
	public PageIndicator pageIndicator;
	private final DetailActionBar actionBar;

	public DetailView(Context context, int style) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// style must be a valid ordinal; for example, 2 selects ORANGE, and a value outside 0..3
		// throws.
		OfferWallStyle wallStyle = OfferWallStyle.values()[style];

		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setBackgroundDrawable(DrawableHelper.loadDrawable(context, DrawableHelper.getStyleConfig(wallStyle).getNavbarImage()));
		backView = OfferWallButtons.createButton(OfferWallButtons.ButtonType.BACK, wallStyle);
		// Fixed ids such as this one let callers find these views or wire listeners to them.
		backView.setId(300007);
		titleBar.addView(backView);
		TextView title = OfferWallTextViews.createTitleTextView();
		title.setText("软件详情");
		titleBar.addView(title);
		// The title bar is a fixed 50 dip high.
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 50)));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		int padding = DensityUtils.dipToPx(context, 10);
		content.setPadding(padding, padding, padding, padding);
		nameView = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.DETAIL_MODULE_TITLE);
		versionView = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.APPSUMMARY);
		content.addView(nameView);
		content.addView(versionView);

		imageGallery = new Gallery(context);
		// The gap between screenshots reuses the 10 dip content padding.
		imageGallery.setSpacing(padding);
		content.addView(imageGallery, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 200)));
		pageIndicator = new PageIndicator(context);
		content.addView(pageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The dots listen to the gallery directly, so selecting an image updates the filled dot
		// with no extra wiring.
		imageGallery.setOnItemSelectedListener(pageIndicator);

		RelativeLayout introTitle = new RelativeLayout(context);
		TextView intro = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.DETAIL_MODULE_TITLE);
		intro.setText("应用介绍");
		introTitle.addView(intro);
		toggleView = new TextView(context);
		toggleView.setId(300011);
		// The toggle starts in the collapsed state, matching the full description that is hidden
		// below.
		toggleView.setText("+展开");
		toggleView.setTextColor(DrawableHelper.getStyleConfig(wallStyle).getThemeColor());
		RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		introTitle.addView(toggleView, toggleParams);
		content.addView(introTitle);
		briefDescView = createDescription(10103);
		fullDescView = createDescription(10104);
		// Only the brief text shows at first; the caller shows or hides the two descriptions when
		// the toggle is used.
		fullDescView.setVisibility(View.GONE);
		content.addView(briefDescView);
		content.addView(fullDescView);

		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		// Zero height with weight 1 makes the scroll area take all the space between the title bar
		// and the action bar, so the action bar stays at the bottom.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		actionBar = new DetailActionBar(context, wallStyle);
		addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createDescription(int id) {
		TextView text = new TextView(getContext());
		text.setId(id);
		text.setTextColor(Color.DKGRAY);
		// A line-spacing multiplier of 1.2 with no extra spacing gives slightly looser text.
		text.setLineSpacing(0, 1.2f);
		return text;
	}

	public DetailActionBar getActionBar() {
		return actionBar;
	}

	public void updateButtonState(AppInfo info) {
		actionBar.updateDownloadInfo(info);
	}

	/** 显示截图 */
	public void setScreenshots(final List<String> urls) {
		// Copying the URLs keeps later changes to the caller's list from changing the adapter's
		// count.
		final List<String> shots = new ArrayList<String>(urls);
		imageGallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return shots.size();
			}

			@Override
			public Object getItem(int position) {
				return shots.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is made for every position and convertView is never reused, so
				// each call also starts a new image load.
				ImageView image = new ImageView(getContext());
				// Each screenshot is 120 dip wide and as tall as the 200 dip gallery, with
				// FIT_CENTER keeping its aspect ratio.
				image.setLayoutParams(new Gallery.LayoutParams(DensityUtils.dipToPx(getContext(), 120), ViewGroup.LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(shots.get(position), image);
				return image;
			}
		});
		// The dots are rebuilt from the adapter's count, so there is one dot per screenshot and
		// zero when the list is empty.
		pageIndicator.setCount(imageGallery.getCount());
	}

	/** 截图的页码圆点 */
	public static class PageIndicator extends LinearLayout implements AdapterView.OnItemSelectedListener {

		public PageIndicator(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		public void setCount(int count) {
			removeAllViews();
			for (int i = 0; i < count; i++) {
				TextView dot = new TextView(getContext());
				// The first dot starts filled because a new gallery begins at position 0.
				dot.setText(i == 0 ? "●" : "○");
				dot.setTextColor(Color.GRAY);
				addView(dot);
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the text changes; colour stays grey, so the filled glyph alone marks the
			// selection.
			for (int i = 0; i < getChildCount(); i++) {
				((TextView) getChildAt(i)).setText(i == position ? "●" : "○");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
