/*
 * Exposes FileBitmapLoader's file loading through a static loadBitmap entry point.
 */
package cn.com.lw.adk.c;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.lw.km.bitmap.FileBitmapLoader;

/**
 * 从文件读取图片：即 FileBitmapLoader（loadDrawable 相同），loadBitmap 是它的 loadBitmapFromFile。
 */
public class BitmapLoader extends FileBitmapLoader {
	public static Bitmap loadBitmap(Context context, String path) {
		return loadBitmapFromFile(context, path);
	}
}
