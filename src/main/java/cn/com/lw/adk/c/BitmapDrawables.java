/*
 * Hands out bitmaps by numeric id, creating each one lazily as a blank, single-colour bitmap and
 * caching it for the life of the process. The drawable helpers wrap these cached bitmaps.
 */
package cn.com.lw.adk.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件内置的按编号取用的图片。原图缺失，每个编号是一张单色的空白占位图：
 * 酷仔/酷妹形象与光圈 73x100，横幅 480x127，其余 48x48。
 */
public class BitmapDrawables {
	/**
	 * Shared by all callers and touched only inside the synchronized getBitmap, so each id maps to
	 * one Bitmap instance.
	 */
	private static final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public static synchronized Bitmap getBitmap(Context context, int id) {
		Bitmap bitmap = bitmaps.get(id);
		if (bitmap == null) {
			int width = 48;
			int height = 48;
			// Ids 19, 20, 23, 35–37, 42 and 43 get the tall size, and 49 gets the wide size. Any
			// other id, including unknown ones, falls back to 48x48.
			if (id == 19 || id == 20 || id == 23 || (id >= 35 && id <= 37) || id == 42 || id == 43) {
				width = 73;
				height = 100;
			} else if (id == 49) {
				width = 480;
				height = 127;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// eraseColor takes an ARGB int, so every pixel gets this translucent fill.
			bitmap.eraseColor(0x40808080);
			bitmaps.put(id, bitmap);
		}
		return bitmap;
	}

	public static Drawable getDrawable(Context context, int id) {
		// A new BitmapDrawable is built on each call, but all drawables for one id share the same
		// cached Bitmap.
		return toDrawable(context, getBitmap(context, id));
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
