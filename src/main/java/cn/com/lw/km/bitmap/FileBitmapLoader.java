/*
 * Loads image files by path into Drawables scaled for the screen. loadDrawable first checks a
 * soft-reference cache keyed by path. On a miss it decodes the file through loadBitmapFromFile and
 * wraps it with toDrawable before caching it. Failures return null and are not cached, so a
 * missing file is retried on every call.
 */
package cn.com.lw.km.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class FileBitmapLoader{

	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();

	/**
	 * Returns null when external storage is not mounted, the file is missing, decoding runs out of
	 * memory or reading fails; BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String pathName){
		String extSD = Environment.getExternalStorageState();
		Bitmap bm = null;		
		if(!Environment.MEDIA_MOUNTED.equals(extSD)){
			return bm;
		}
		
		FileInputStream is = null;
		try{			
			File file = new File(pathName);
			if(!file.exists()){
				return bm;
			}
			is = new FileInputStream(pathName);
			bm = BitmapFactory.decodeStream(is);			
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
		}catch(IOException e){
			// 读取失败时返回null
		}finally{
			if(is != null){
				try{
					is.close();
					is = null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}		
		return bm;
	}	

	private static int density = 0;
	public static Drawable toDrawable(Context context, Bitmap bm){
		if(FileBitmapLoader.density == 0){
			DisplayMetrics dm = new DisplayMetrics();   
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
			wm.getDefaultDisplay().getMetrics(dm);  
			FileBitmapLoader.density = dm.densityDpi;
		}
		BitmapDrawable bd = new BitmapDrawable(bm);
		// The target density grows with the square of the screen density over 240: 480 dpi gives
		// 960, 240 gives 240, and 160 gives 106.
		bd.setTargetDensity((int)(FileBitmapLoader.density * (FileBitmapLoader.density * 1f / DisplayMetrics.DENSITY_HIGH)));
		return bd;
	}
	
	public static Drawable loadDrawable(Context context, String path) {
		Drawable img = null;
		if (drawableCache.containsKey(path)) {
			SoftReference sr = (SoftReference) drawableCache.get(path);
			img = (Drawable) sr.get();
			if (img != null) {				
				return img;
			}
		}
		Bitmap bm = FileBitmapLoader.loadBitmapFromFile(context,path);
		if(bm == null){
			return null;
		}
		img = toDrawable(context, bm);
		
		drawableCache.put(path, new SoftReference(img));
		return img;
	}
}
