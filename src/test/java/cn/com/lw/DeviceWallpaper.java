/*
 * Robolectric shadow of WallpaperManager whose getDrawable returns a 480 by 800 bitmap filled with
 * a single dark blue, so code that draws the system wallpaper has something to paint.
 */
package cn.com.lw;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** The device's system wallpaper, which Robolectric does not have (a plain dark picture). */
@Implements(WallpaperManager.class)
public class DeviceWallpaper extends ShadowWallpaperManager {
	@Implementation
	protected Drawable getDrawable() {
		// LockScreenTest checks this exact colour, rgb(20, 40, 70), at one pixel to tell that the
		// system wallpaper was drawn.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(20, 40, 70));
		return new BitmapDrawable(bitmap);
	}
}
