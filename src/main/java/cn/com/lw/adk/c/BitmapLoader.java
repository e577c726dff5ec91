package cn.com.lw.adk.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从文件读取图片，文件不存在或无法解码时返回 null。
 */
public class BitmapLoader {
	public static Bitmap loadBitmap(Context context, String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap loadFromFile(Context context, String path) {
		return loadBitmap(context, path);
	}

	public static Drawable loadDrawable(Context context, String path) {
		Bitmap bitmap = loadBitmap(context, path);
		return bitmap == null ? null : BitmapDrawables.toDrawable(context, bitmap);
	}
}
