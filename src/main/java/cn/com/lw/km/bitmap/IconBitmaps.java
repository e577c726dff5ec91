/*
 * Draws small icons in code, each named by a string key. decodeKeyedBitmap maps a key to one
 * drawing routine and colour. loadBitmap and loadDrawable keep separate soft-reference caches
 * under the same keys, so one key can be drawn twice, once per cache. An unknown key or an
 * OutOfMemoryError gives null, which is never cached, so each later request tries again. Drawables
 * get the same squared density scaling as in FileBitmapLoader.
 */
package cn.com.lw.km.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class IconBitmaps {
	/**
	 * These are the only keys that draw anything; any other string returns null.
	 */
	private static final String EmptyBitmap_Key = "EmptyBitmap_Key";
	private static final String BackBitmapMore_Key = "BackBitmapMore_Key";
	private static final String ForwardBitmapWeb1_Key = "ForwardBitmapWeb1_Key";
	private static final String ForwardBitmapWeb2_Key = "ForwardBitmapWeb2_Key";
	private static final String CloseBitmapWeb1_Key = "CloseBitmapWeb1_Key";
	private static final String CloseBitmapWeb2_Key = "CloseBitmapWeb2_Key";
	
	private static final String WhiteSpotBitmap_Key = "WhiteSpotBitmap_Key";
	private static final String BlueSpotBitmap_Key = "BlueSpotBitmap_Key";

	private static final String YellowSatrBitmap_Key = "YellowSatrBitmap_Key";
	private static final String GraySatrBitmap_Key = "GraySatrBitmap_Key";
	private static final String TickBitmap_Key = "TickBitmap_Key";
	
	private static final String BackBitmapWeb1_Key = "BackBitmapWeb1_Key";
	private static final String BackBitmapWeb2_Key = "BackBitmapWeb2_Key";
	private static final String FreshBitmapRecom_Key = "FreshBitmapRecom_Key";
	private static final String FreshBitmapWeb1_Key = "FreshBitmapWeb1_Key";
	private static final String FreshBitmapWeb2_Key = "FreshBitmapWeb2_Key";
	
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();

	/**
	 * 圆点
	 */
	private static Bitmap createSpotBitmap(int color) {
		// A filled, anti-aliased circle of radius 6 centred at (6, 6) covers the 12 by 12 bitmap.
		Bitmap bm = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint();
		p.setTextSize(18);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		canvas.drawCircle(6, 6, 6, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}
	
	private static Bitmap createTickBitmap(){
		// A filled six-sided outline in a 36 by 36 bitmap, closed back at (5, 20), forms a white
		// tick.
		Bitmap bm = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint();
		p.setTextSize(18);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		Path path = new Path();
		path.moveTo(5, 20);
		path.lineTo(8, 16);
		path.lineTo(15, 20);
		path.lineTo(30, 3);
		path.lineTo(32, 6);
		path.lineTo(17, 30);
		path.lineTo(5, 20);
		canvas.drawPath(path, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}

	/**
	 * In 60 by 60, an 8 px arc on the circle of radius 20 around (30, 30) starts at 60 degrees and
	 * sweeps 300 degrees clockwise, ending at (50, 30). The filled triangle with base (41, 30) to
	 * (59, 30) and apex (50, 40) sits there as an arrowhead pointing down, the way the arc runs at
	 * its end.
	 */
	private static Bitmap createRefreshBitmap(int color) {
		Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);		
		Paint p = new Paint();
		p.setColor(color);		
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(8);
		
		RectF oval = new RectF(10, 10, 50, 50);
		canvas.drawArc(oval, 60, 300, false, p);
		
		Paint p1 = new Paint();
		p1.setColor(color);		
		p1.setAntiAlias(true);
		
		Path path = new Path();
		path.moveTo(59, 30);
		path.lineTo(50, 40);
		path.lineTo(41, 30);
		path.lineTo(50, 30);
		canvas.drawPath(path, p1);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}
	
	/**
	 * Left-pointing arrow in 60 by 60: the tip is at (3, 30), the head spans y 10 to 50 at x 30,
	 * and a 20 px high shaft runs to x 58.
	 */
	private static Bitmap createBackBitmap(int color) {
		Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);	
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		
		Path path = new Path();
		path.moveTo(3, 30);
		path.lineTo(30, 50);
		path.lineTo(30, 40);
		path.lineTo(58, 40);
		path.lineTo(58, 20);
		path.lineTo(30, 20);
		path.lineTo(30, 10);
		path.lineTo(3,  30);
		canvas.drawPath(path, p);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}
	
	/**
	 * The same arrow as createBackBitmap turned to point right, with its tip at (57, 30) and its
	 * shaft ending at x 3.
	 */
	private static Bitmap createForwardBitmap(int color) {
		Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);	
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		
		Path path = new Path();
		path.moveTo(57, 30);
		path.lineTo(30, 50);
		path.lineTo(30, 40);
		path.lineTo(3, 40);
		path.lineTo(3, 20);
		path.lineTo(30, 20);
		path.lineTo(30, 10);
		path.lineTo(57,  30);
		canvas.drawPath(path, p);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}
	
	/**
	 * Two 10 px diagonals across the inset square from 12 to 49 form an X; drawLine uses the
	 * stroke width even with the default style.
	 */
	private static Bitmap createCloseBitmap(int color) {
		Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);		
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		p.setStrokeWidth(10);
		canvas.drawLine(12, 12, 49, 49, p);		
		canvas.drawLine(12, 49, 49, 12, p);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}
	
	/**
	 * 五角星
	 */
	private static Bitmap createStarBitmap(int color) {
		Bitmap bm = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint();
		p.setTextSize(18);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		
		Path path = new Path();
		path.moveTo(0, 8);
		path.lineTo(25, 8);
		path.lineTo(4, 25);
		path.lineTo(13, 0);
		path.lineTo(21, 25);
		path.lineTo(0, 8);
		canvas.drawPath(path, p);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}

	/**
	 * A white 229 by 342 ARGB_8888 bitmap takes 229 × 342 × 4 = 313,272 bytes, against 60 × 60 × 4
	 * = 14,400 for the larger icons.
	 */
	private static Bitmap createEmptyBitmap() {
		float width = 229;
		float height = 342;
		Bitmap bm = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.WHITE);
		
		Paint p = new Paint();
		p.setTextSize(18);
		p.setColor(Color.GRAY);
		String text = "";
		canvas.drawText(text, 80, 170, p);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bm;
	}
	
	
	/**
	 * Returns the cached bitmap while its soft reference is still set. A cleared reference or a
	 * miss redraws it and stores a new reference, so callers share one Bitmap per key.
	 */
	public static Bitmap loadBitmap(Context context, String type) {
		Bitmap img = null;
		if (bitmapCache.containsKey(type)) {
			SoftReference sr = (SoftReference) bitmapCache.get(type);
			img = (Bitmap) sr.get();
			if (img != null) {				
				return img;
			}
		}
		img = decodeKeyedBitmap(context, type);
		if(img != null){			
			bitmapCache.put(type, new SoftReference(img));
		}
		return img;
	}
	
	private static int density = 0;
	public static Drawable toDrawable(Context context, Bitmap bm){
		if(IconBitmaps.density == 0){
			DisplayMetrics dm = new DisplayMetrics();   
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
			wm.getDefaultDisplay().getMetrics(dm);  
			IconBitmaps.density = dm.densityDpi;
		}
		BitmapDrawable bd = new BitmapDrawable(bm);
		// Same formula as FileBitmapLoader with its own density field: at 480 dpi the target is
		// 480 × 2 = 960.
		bd.setTargetDensity((int)(IconBitmaps.density * (IconBitmaps.density * 1f / DisplayMetrics.DENSITY_HIGH)));
		return bd;
	}

	/**
	 * Draws its own bitmap rather than calling loadBitmap, so the two caches never share an
	 * instance.
	 */
	public static Drawable loadDrawable(Context context, String type) {
		Drawable img = null;
		if (drawableCache.containsKey(type)) {
			SoftReference sr = (SoftReference) drawableCache.get(type);
			img = (Drawable) sr.get();
			if (img != null) {				
				return img;
			}
		}
		Bitmap bm = decodeKeyedBitmap(context, type);
		if(bm == null){
			return null;
		}
		img = toDrawable(context, bm);
		drawableCache.put(type, new SoftReference(img));
		return img;
	}
	
	/**
	 * Keys are tested in a fixed order and the first match wins. Across the refresh, back, forward
	 * and close icons, the Web1 keys share one colour and the Web2 keys another, while the Recom
	 * and More keys each have their own.
	 */
	private static Bitmap decodeKeyedBitmap(Context context, String type)
	{
		try{
			
			if (EmptyBitmap_Key.equals(type)) {
				return createEmptyBitmap();
			}
			if (WhiteSpotBitmap_Key.equals(type)){
				return createSpotBitmap(Color.WHITE);
			}
			if (BlueSpotBitmap_Key.equals(type)){
				return createSpotBitmap(0xFF0490DD);
			}
			
			if (YellowSatrBitmap_Key.equals(type)){
				return createStarBitmap(Color.YELLOW);
			}
			if (GraySatrBitmap_Key.equals(type)){
				return createStarBitmap(Color.GRAY);
			}
			
			if(TickBitmap_Key.equals(type)){
				return createTickBitmap();
			}
			
			if (FreshBitmapRecom_Key.equals(type) ) {
				return createRefreshBitmap(0xFF06A1E4);
			}
			
			if (FreshBitmapWeb1_Key.equals(type) ) {
				return createRefreshBitmap(0xFF9C9A9C);
			}			
			if (FreshBitmapWeb2_Key.equals(type) ) {
				return createRefreshBitmap(0xFFEFEBEF);
			}
			
			if (BackBitmapMore_Key.equals(type) ) {
				return createBackBitmap(Color.WHITE);
			}
			if (BackBitmapWeb1_Key.equals(type) ) {
				return createBackBitmap(0xFF9C9A9C);
			}
			if (BackBitmapWeb2_Key.equals(type) ) {
				return createBackBitmap(0xFFEFEBEF);
			}
			
			if (ForwardBitmapWeb1_Key.equals(type) ) {
				return createForwardBitmap(0xFF9C9A9C);
			}
			if (ForwardBitmapWeb2_Key.equals(type) ) {
				return createForwardBitmap(0xFFEFEBEF);
			}
			
			if (CloseBitmapWeb1_Key.equals(type) ) {
				return createCloseBitmap(0xFF9C9A9C);
			}
			if (CloseBitmapWeb2_Key.equals(type) ) {
				return createCloseBitmap(0xFFEFEBEF);
			}
		}catch (OutOfMemoryError oom){
			oom.printStackTrace();
		}
		
		return null;
	}

}
