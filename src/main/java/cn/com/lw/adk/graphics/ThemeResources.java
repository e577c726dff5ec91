package cn.com.lw.adk.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 按名称取用的图片：灰色星、黄色星，以及服务器给出的角标名。原图缺失，都是单色占位图。
 */
public class ThemeResources {
	public static Drawable getDrawable(Context context, String key, String fallback) {
		boolean star = key.endsWith("SatrBitmap_Key");
		Bitmap bitmap = Bitmap.createBitmap(star ? 16 : 32, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor("YellowSatrBitmap_Key".equals(key) ? 0xffffc000 : star ? 0xffc0c0c0 : 0xffff6000);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
