/*
 * Wraps a Context for shared chores. It opens the app's private preferences, whose name comes from
 * a string resource, and resolves resource ids by name through reflection on the package's R
 * classes. It also scales, converts and tints bitmaps, builds toasts through ToastHelper, and
 * checks whether the screen is on and whether a service is running.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

public class AppHelper {
	private Context context;
	public SharedPreferences prefs;
	
	public AppHelper(Context context_) {
		context=context_;
		// getResourceId is called before prefs is assigned; that is fine because it only needs
		// context, which is already set.
		prefs = context.getSharedPreferences(context.getString(getResourceId("string", "shared")), Context.MODE_PRIVATE);
	}
	
	/**
	 * Looks up a field such as R$string.shared by name; if the class or field is missing, the
	 * exception is printed and 0 is returned.
	 */
	public int getResourceId(String type, String property) {
		int result = 0;
		try {
			// 	通过类名的字符串，获取类
			Class class1 = (Class.forName(context.getPackageName() + ".R$"+ type));
			Field field = class1.getField(property);
			// 通过反射读取属性的值
			result = Integer.parseInt(field.get(field.getName()).toString());
		
		} catch (Exception e) {
			e.printStackTrace();
		// 如果加载资源的时候出错，返回的Id初始化为0
		}
		return result;
	}
	
	public Bitmap scaleBitmap (Bitmap bm, float ratio) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		Matrix matrix = new Matrix();
		// Both axes are scaled by ratio, so 0.5 on a 96x96 bitmap gives 48x48, drawn with
		// filtering.
		matrix.setScale(ratio, ratio);

		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
	
	// 新系统的图标不一定是BitmapDrawable，把任意Drawable画成Bitmap
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size report -1, so each side is clamped to at least 1 to
		// keep createBitmap from getting a non-positive size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	public Bitmap tintBitmap(Bitmap inputBitmap, int color) {
	  int width = inputBitmap.getWidth();
	  int height = inputBitmap.getHeight();
	  int[] pixels = new int[width * height];
	  inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	  for (int i = 0; i < pixels.length; i++) {
	    // Fully transparent pixels (value 0) are left alone; every other pixel takes the RGB of
	    // color but keeps its own alpha, so the shape and soft edges survive.
	    if (pixels[i] != 0) {
	      int color_alpha = Color.alpha(pixels[i]);
	      pixels[i] = color;
	      // For example, pixel 0x80123456 tinted with 0xFFFF0000 becomes 0x80FF0000.
	      pixels[i] = ((color_alpha << 24) | (pixels[i] & 0x00FFFFFF));
	    }
	  }
	  Bitmap outBitmap = Bitmap.createBitmap(pixels, width, height,Bitmap.Config.ARGB_8888);
	  return outBitmap;
	}
	
	/**
	 * @return 返回要显示的toast对象
	 */
	public Toast showToast(CharSequence content) {
		return ToastHelper.makeToast(context, content);
	}
	
	public boolean isScreenOn() {
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean screenOn = pm.isScreenOn();
		return screenOn;
	}
	
	public boolean isServiceRunning(String serviceClassName){
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the first 30 running services are checked, so a match beyond that count reports
	    // false.
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(30);

	    if(services.size()>0){
		    for (int i = 0; i < services.size(); i++) {
			    if (services.get(i).service.getClassName().equals(serviceClassName)){
			        return true;
			    }
		    }
		    return false;
	    }
	    else
	    {
	    	return false;
	    }
	}	
}
