/*
 * Creates the offer wall's styled TextViews: the title bar, item app name, remaining file size,
 * app summary and detail section titles. Each one is configured through TextViewBuilder with the
 * shared DianJinPlatform.sContext. createTextView dispatches on TextViewType to one factory per
 * type, and the public factories can also be called directly. navbarImages starts empty in the
 * static initializer and gets its four style entries on the first createTitleTextView call.
 */
package com.nd.dianjin.other;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

public class OfferWallTextViews {

	/**
	 * Filled lazily by initNavbarImages when first found empty.
	 */
	private static HashMap<OfferWallStyle, String> navbarImages;

	public enum TextViewType {
		TITLE, OFFERWALL_ITEM_APPNAME, REMAIN_FILE_SIZE, APPSUMMARY, DETAIL_MODULE_TITLE,
	};

	static {
		navbarImages = new java.util.HashMap<OfferWallStyle, String>();
	}

	/**
	 * Each enum constant has its own case.
	 */
	public static TextView createTextView(TextViewType type) {
		TextView textView = null;
		switch (type) {
		case TITLE:
			textView = createTitleTextView();
			break;
		case OFFERWALL_ITEM_APPNAME:
			textView = createItemAppNameView();
			break;
		case REMAIN_FILE_SIZE:
			textView = createRemainFileSizeView();
			break;
		case APPSUMMARY:
			textView = createAppSummaryView();
			break;
		case DETAIL_MODULE_TITLE:
			textView = createDetailModuleTitleView();
			break;
		default:
			break;
		}
		return textView;
	}

	/**
	 * The isEmpty check means the map is filled only on the first call. Height is 45 dp converted
	 * by applyDimension and truncated by the cast; for example, a density of 1.5 gives 67.5,
	 * stored as 67 px.
	 */
	public static TextView createTitleTextView() {
		if (navbarImages.isEmpty()) {
			initNavbarImages();
		}

		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);

		// 设置布局
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, DianJinPlatform.sContext.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 6 dp truncated the same way, e.g. 9 px at density 1.5.
		relativeLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, DianJinPlatform.sContext.getResources().getDisplayMetrics());

		builder.setTextSize(18);
		builder.setTextColor(Color.WHITE);
		builder.setGravity(Gravity.CENTER);
		builder.setLayoutParams(relativeLayoutParams);

		return builder.build();
	}

	/**
	 * 167x20 dp with fractional margins of 6.67 and 1.34 dp; single line with end ellipsis, so a
	 * long name is cut off with an ellipsis.
	 */
	public static TextView createItemAppNameView() {
		int width = DensityUtils.dipToPx(DianJinPlatform.sContext, 167);
		int height = DensityUtils.dipToPx(DianJinPlatform.sContext, 20);
		int marginLeft = DensityUtils.dipToPx(DianJinPlatform.sContext, 6.67F);
		int marginTop = DensityUtils.dipToPx(DianJinPlatform.sContext, 5);
		int marginRight = DensityUtils.dipToPx(DianJinPlatform.sContext, 1.34F);
		int marginBottom = DensityUtils.dipToPx(DianJinPlatform.sContext, 1.34F);
		RelativeLayout.LayoutParams appNameParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width, height));
		appNameParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.setSingleLine().setTextSize(16).setTextColor(Color.BLACK).setEllipsize(TextUtils.TruncateAt.END).setLayoutParams(appNameParams);

		return builder.build();
	}

	/**
	 * Sets only single line, size 11 and the grey colour; no layout params are given here.
	 */
	public static TextView createRemainFileSizeView() {

		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.setSingleLine().setTextSize(11).setTextColor(Color.rgb(140, 139, 139));

		return builder.build();
	}

	/**
	 * Covers four styles, one asset name each.
	 */
	private static void initNavbarImages() {
		navbarImages.put(OfferWallStyle.BLUE, "dianjin_navbar_blue.png");
		navbarImages.put(OfferWallStyle.BROWN, "dianjin_navbar_brown.png");
		navbarImages.put(OfferWallStyle.ORANGE, "dianjin_navbar_orange.png");
		navbarImages.put(OfferWallStyle.PINK, "dianjin_navbar_pink.png");
	}

	/**
	 * Shares size and grey colour with the file size view but is not set to single line.
	 */
	public static TextView createAppSummaryView() {

		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.setTextSize(11).setTextColor(Color.rgb(140, 139, 139)).setEllipsize(TextUtils.TruncateAt.END);

		return builder.build();
	}

	/**
	 * Private, so reachable only through createTextView; wraps its content in both directions.
	 */
	private static TextView createDetailModuleTitleView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.setTextColor(Color.BLACK);
		builder.setTextSize(18);

		builder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return builder.build();
	}
}
