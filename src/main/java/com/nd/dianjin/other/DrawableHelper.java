/*
 * Loads images from the app's asset folder and turns them into button backgrounds for the offer
 * wall and banner views. loadDrawable and loadBitmap open an asset path through an AssetManager
 * that is cached on first use. The StateListDrawable builders map the pressed-and-enabled,
 * disabled and default states to images. Those images come either from loadDrawable or from
 * NinePatchUtils.loadDrawable. The offer wall button methods get their per-style image names
 * through getStyleConfig, and the static maps are created or filled in the class initializer
 * before any method runs.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.OfferBanner.OfferBannerStyle;
import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableHelper {

	/**
	 * Taken from the first Context passed to loadDrawable or loadBitmap; later calls reuse it and
	 * never read their own context's asset manager.
	 */
	private static AssetManager assets;
	/**
	 * Maps each of four banner colours to a navigation bar image name; filled by initBannerImages
	 * during class initialization and public, so other classes read it directly.
	 */
	public static HashMap<OfferBannerStyle, String> bannerImages;
	private static HashMap<AppInstallState, String> buttonImagePaths;
	/**
	 * Read by getStyleConfig; a style with no entry here gets a freshly built theme instead.
	 */
	private static HashMap<OfferWallStyle, OfferWallTheme> offerWallStyleConfigs;

	static {
		// Runs before the two map assignments below, so bannerImages is ready before any static
		// method can be called.
		initBannerImages();
		buttonImagePaths = new HashMap<AppInstallState, String>();
		offerWallStyleConfigs = new HashMap<OfferWallStyle, OfferWallTheme>();
	}

	/**
	 * Returns null when the asset can't be opened, printing the exception instead of throwing it;
	 * if decoding fails, BitmapFactory yields null and the drawable is built around no bitmap.
	 */
	public static Drawable loadDrawable(Context context, String path) {
		BitmapDrawable d = null;
		if (assets == null) {
			assets = context.getResources().getAssets();
		}
		try {
			InputStream in = assets.open(path);
			d = new BitmapDrawable(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Returns the decoded Bitmap, or null when the asset can't be opened or decoded; only
	 * IOException is caught here, so other runtime exceptions reach the caller.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap bitmap = null;
		if (assets == null) {
			assets = context.getResources().getAssets();
		}
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			InputStream in = assets.open(path);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Enabled buttons get a pressed/normal state list built from the theme's common images, while
	 * disabled buttons get the theme's installed image as a single background. If loading that
	 * image fails, the old background stays and the exception is only printed.
	 */
	public static void applyOfferWallButtonStyle(Context context, Button button, OfferWallStyle style, boolean enabled) {
		button.setEnabled(enabled);

		if (enabled) {
			setButtonStateDrawablesSafe(context, button, getStyleConfig(style).getCommonPressImage(), getStyleConfig(style).getCommonImage());
		} else {

			try {
				button.setBackgroundDrawable(NinePatchUtils.loadDrawable(context, getStyleConfig(style).getInstalledImage()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as applyOfferWallButtonStyle, but using the theme's big button images for the
	 * pressed, normal and disabled looks.
	 */
	public static void applyOfferWallButtonAltStyle(Context context, Button button, OfferWallStyle style, boolean enabled) {
		button.setEnabled(enabled);

		if (enabled) {
			setButtonStateDrawablesSafe(context, button, getStyleConfig(style).getBigButtonBackgroundClick(), getStyleConfig(style).getBigButtonBackground());
		} else {
			try {
				button.setBackgroundDrawable(NinePatchUtils.loadDrawable(context, getStyleConfig(style).getBigButtonDisabledBackground()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes null as the disabled path, which the builder skips, so only pressed and default
	 * entries are added.
	 */
	public static void setButtonStateDrawables(Context context, Button button, String pressedDrawable, String normalDrawable) {
		setButtonStateDrawablesWithDisabled(context, button, pressedDrawable, normalDrawable, null);
	}

	/**
	 * StateListDrawable picks the first entry whose state set matches, and an empty array matches
	 * any state, so the pressed entry must be added before the default one. Empty or null paths
	 * are skipped; if all three are empty, the button gets an empty state list.
	 */
	public static void setButtonStateDrawablesWithDisabled(Context context, Button button, String pressedDrawable, String normalDrawable, String diabledDrawable) {
		StateListDrawable d = new StateListDrawable();

		if (!TextUtils.isEmpty(pressedDrawable)) {
			Drawable pressedImg = DrawableHelper.loadDrawable(context, pressedDrawable);
			// Requiring state_enabled as well means a pressed but disabled button does not match
			// this entry.
			d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedImg);
		}
		if (!TextUtils.isEmpty(normalDrawable)) {
			Drawable normalImg = DrawableHelper.loadDrawable(context, normalDrawable);
			d.addState(new int[0], normalImg);
		}
		if (!TextUtils.isEmpty(diabledDrawable)) {
			Drawable disabledImg = DrawableHelper.loadDrawable(context, diabledDrawable);
			// A negated attribute id matches views that are not enabled.
			d.addState(new int[] { -android.R.attr.state_enabled }, disabledImg);
		}
		button.setBackgroundDrawable(d);
	}

	/**
	 * Same two entries as setButtonStateDrawables, but images come from
	 * NinePatchUtils.loadDrawable and any exception propagates through the throws clause.
	 */
	public static StateListDrawable createStateDrawable(Context context, String pressedDrawable, String normalDrawable) throws Exception {
		StateListDrawable d = new StateListDrawable();

		if (!TextUtils.isEmpty(pressedDrawable)) {
			Drawable pressedImg = NinePatchUtils.loadDrawable(context, pressedDrawable);
			d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedImg);
		}
		if (!TextUtils.isEmpty(normalDrawable)) {
			Drawable normalImg = NinePatchUtils.loadDrawable(context, normalDrawable);
			d.addState(new int[0], normalImg);
		}
		return d;
	}

	/**
	 * Uses loadDrawable for every image and returns the list instead of applying it to a button.
	 */
	public static StateListDrawable createStateDrawableWithDisabled(Context context, String pressedDrawable, String normalDrawable, String diabledDrawable) {
		StateListDrawable d = new StateListDrawable();

		if (!TextUtils.isEmpty(pressedDrawable)) {
			Drawable pressedImg = DrawableHelper.loadDrawable(context, pressedDrawable);
			d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedImg);
		}
		if (!TextUtils.isEmpty(normalDrawable)) {
			Drawable normalImg = DrawableHelper.loadDrawable(context, normalDrawable);
			d.addState(new int[0], normalImg);
		}
		if (!TextUtils.isEmpty(diabledDrawable)) {
			Drawable disabledImg = DrawableHelper.loadDrawable(context, diabledDrawable);
			d.addState(new int[] { -android.R.attr.state_enabled }, disabledImg);
		}
		return d;
	}

	/**
	 * Null disabled path, so the result has at most the pressed and default entries.
	 */
	public static StateListDrawable createPressedStateDrawable(Context context, String pressedDrawable, String normalDrawable) {
		return createStateDrawableWithDisabled(context, pressedDrawable, normalDrawable, null);
	}

	public static void setButtonStateDrawablesSafe(Context context, Button button, String pressedDrawable, String normalDrawable) {
		setButtonStateDrawablesSafeWithDisabled(context, button, pressedDrawable, normalDrawable, null);
	}

	/**
	 * A loading failure stops further entries from being added, but the partly filled list is
	 * still set. For example, if the normal image throws, the button keeps only the pressed entry.
	 */
	public static void setButtonStateDrawablesSafeWithDisabled(Context context, Button button, String pressedDrawable, String normalDrawable, String diabledDrawable) {
		StateListDrawable d = new StateListDrawable();
		try {
			if (!TextUtils.isEmpty(pressedDrawable)) {
				Drawable pressedImg = NinePatchUtils.loadDrawable(context, pressedDrawable);
				d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedImg);
			}
			if (!TextUtils.isEmpty(normalDrawable)) {
				Drawable normalImg = NinePatchUtils.loadDrawable(context, normalDrawable);
				d.addState(new int[0], normalImg);
			}
			if (!TextUtils.isEmpty(diabledDrawable)) {
				Drawable disabledImg = NinePatchUtils.loadDrawable(context, diabledDrawable);
				d.addState(new int[] { -android.R.attr.state_enabled }, disabledImg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		button.setBackgroundDrawable(d);
	}

	/**
	 * The style argument is ignored; every banner style gets this same nine-patch name, and
	 * getBannerNormalImage does likewise.
	 */
	public static String getBannerPressedImage(OfferBannerStyle style) {
		return "dianjin_uninstalled_press.9.png";
	}

	public static String getBannerNormalImage(OfferBannerStyle style) {
		return "dianjin_uninstalled_normal.9.png";
	}

	/**
	 * Returns the mapped theme for the style, or else a new OfferWallTheme after
	 * applyStyle(style); the new theme is not put into the map.
	 */
	public static OfferWallTheme getStyleConfig(OfferWallStyle style) {
		OfferWallTheme sc = offerWallStyleConfigs.get(style);
		if (sc == null) {
			sc = new OfferWallTheme();
			sc.applyStyle(style);
		}

		return sc;
	}

	/**
	 * Creates the map only if absent, then puts four entries; calling it again just overwrites the
	 * same keys.
	 */
	private static void initBannerImages() {
		if (bannerImages == null) {
			bannerImages = new HashMap<OfferBannerStyle, String>();
		}

		bannerImages.put(OfferBannerStyle.BLUE, "dianjin_navbar_blue.png");
		bannerImages.put(OfferBannerStyle.BROWN, "dianjin_navbar_brown.png");
		bannerImages.put(OfferBannerStyle.PINK, "dianjin_navbar_pink.png");
		bannerImages.put(OfferBannerStyle.ORANGE, "dianjin_navbar_orange.png");
	}

}
