/*
 * Builds the offer wall's buttons, each sized in density-independent units and configured through
 * ButtonBuilder. createButton dispatches on ButtonType to one private factory per type. The back
 * button takes its backgrounds from two style-keyed maps that the static initializer fills once,
 * while the app detail button gets its images from DrawableHelper.getStyleConfig. Every factory
 * reads the shared DianJinPlatform.sContext rather than taking a context argument.
 */
package com.nd.dianjin.other;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

public class OfferWallButtons {

	/**
	 * Pressed-state nine-patch asset names per style; pairs with normalImages by the same key.
	 */
	private static HashMap<OfferWallStyle, String> pressedImages;
	private static HashMap<OfferWallStyle, String> normalImages;

	static {
		pressedImages = new HashMap<OfferWallStyle, String>();
		normalImages = new HashMap<OfferWallStyle, String>();
		// Both maps are assigned above before this fills them.
		initButtonImages();
	}

	/**
	 * Covers four styles; any other style gets null from both maps, and that null is passed on to
	 * setBackgroundImages.
	 */
	private static void initButtonImages() {
		pressedImages.put(OfferWallStyle.ORANGE, "dianjin_bt_orange_click.9.png");
		normalImages.put(OfferWallStyle.ORANGE, "dianjin_bt_orange.9.png");

		pressedImages.put(OfferWallStyle.BROWN, "dianjin_bt_brown_click.9.png");
		normalImages.put(OfferWallStyle.BROWN, "dianjin_bt_brown.9.png");

		pressedImages.put(OfferWallStyle.BLUE, "dianjin_bt_blue_click.9.png");
		normalImages.put(OfferWallStyle.BLUE, "dianjin_bt_blue.9.png");

		pressedImages.put(OfferWallStyle.PINK, "dianjin_bt_pink_click.9.png");
		normalImages.put(OfferWallStyle.PINK, "dianjin_bt_pink.9.png");
	}

	public enum ButtonType {
		BACK, MENU, INSTALL, APP_DETAIL, DOWNLOAD_EDIT
	}

	/**
	 * Each enum constant has its own case; DOWNLOAD_EDIT ignores style altogether.
	 */
	public static Button createButton(ButtonType type, OfferWallStyle style) {
		Button button = null;
		switch (type) {
		case BACK:
			button = createBackButton(style);
			break;
		case MENU:
			button = createMenuButton(style);
			break;
		case INSTALL:
			button = createInstallButton(style);
			break;
		case APP_DETAIL:
			button = createAppDetailButton(style);
			break;
		case DOWNLOAD_EDIT:
			button = createEditButton();
			break;
		default:
			break;
		}
		return button;
	}

	/**
	 * A 61x34 dp button anchored to the parent's right edge and centred vertically, with a 6 dp
	 * right margin; no background images are set here.
	 */
	private static Button createEditButton() {
		int width = DensityUtils.dipToPx(DianJinPlatform.sContext, 61);
		int height = DensityUtils.dipToPx(DianJinPlatform.sContext, 34);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.rightMargin = DensityUtils.dipToPx(DianJinPlatform.sContext, 6);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(lp).setText("编辑").setTextSize(14).setGravity(Gravity.CENTER).setTextColor(Color.WHITE);

		return builder.build();
	}

	/**
	 * Logs the shared context, then builds a 61x34 dp button centred vertically with a 6 dp left
	 * margin. With no horizontal alignment rule, RelativeLayout places it at the parent's left.
	 */
	private static Button createBackButton(OfferWallStyle style) {
		Logger.log("createBackButton", "createBackButton--DianJinPlatform.sContext=" + DianJinPlatform.sContext);
		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dipToPx(DianJinPlatform.sContext, 61), DensityUtils.dipToPx(DianJinPlatform.sContext, 34));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = DensityUtils.dipToPx(DianJinPlatform.sContext, 6);

		builder.setLayoutParams(lp).setBackgroundImages(normalImages.get(style), pressedImages.get(style)).setText("返回").setTextColor(Color.WHITE).setTextSize(14).setGravity(Gravity.CENTER);

		return builder.build();
	}

	/**
	 * Style is ignored; the background comes from two fixed asset names through
	 * setAssetBackgroundImages rather than the per-style maps.
	 */
	private static Button createMenuButton(OfferWallStyle style) {
		int width = DensityUtils.dipToPx(DianJinPlatform.sContext, 28);
		int height = DensityUtils.dipToPx(DianJinPlatform.sContext, 24);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.topMargin = DensityUtils.dipToPx(DianJinPlatform.sContext, 9);
		// Reuses the converted top margin so both margins get the same pixel value from one
		// dipToPx call.
		lp.rightMargin = lp.topMargin;

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(lp).setAssetBackgroundImages("dianjin_menu.png", "dianjin_menu_click.png");

		return builder.build();
	}

	/**
	 * A 66x33 dp button at the parent's right edge with an 8 dp right margin; style is ignored and
	 * no background is set.
	 */
	private static Button createInstallButton(OfferWallStyle style) {
		int width = DensityUtils.dipToPx(DianJinPlatform.sContext, 66);
		int height = DensityUtils.dipToPx(DianJinPlatform.sContext, 33);
		int marginRight = DensityUtils.dipToPx(DianJinPlatform.sContext, 8);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width, height));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(0, 0, marginRight, 0);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		// Starts disabled; a caller can later enable it and give it a background, for example
		// through DrawableHelper.applyOfferWallButtonStyle, which does both.
		builder.setLayoutParams(layoutParams).setGravity(Gravity.CENTER).setTextSize(12).setEnabled(false).setTextColor(Color.WHITE);

		return builder.build();
	}

	/**
	 * Uses LinearLayout params, so it suits a LinearLayout parent; its text is grey, and its two
	 * background images come from the style's theme.
	 */
	private static Button createAppDetailButton(OfferWallStyle style) {
		int width = DensityUtils.dipToPx(DianJinPlatform.sContext, 96);
		int height = DensityUtils.dipToPx(DianJinPlatform.sContext, 34);

		ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
		builder.setLayoutParams(new LinearLayout.LayoutParams(width, height)).setEnabled(true).setTextColor(Color.rgb(146, 146, 146)).setTextSize(14).setGravity(Gravity.CENTER)
				.setBackgroundImages(DrawableHelper.getStyleConfig(style).getAppDetailImage(), DrawableHelper.getStyleConfig(style).getAppDetailClickImage());

		return builder.build();
	}

}
