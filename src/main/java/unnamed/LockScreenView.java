/*
 * Draws the lock screen: a wallpaper, the time, date, battery and carrier text, five app shortcut
 * icons and a stack of picture layers scaled around one centre. The constructor reads all
 * settings, loads and scales the bitmaps, registers a battery receiver and fixes every position,
 * so preference changes show only in a newly built view. BatteryReceiver writes batteryStatus,
 * while the public scale fields and paints can be changed from outside, with redraws requested
 * through the handler. Bitmaps loaded here are added to the activity's bitmaps list.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;

import cn.com.lw.LockScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockScreenView extends View {
	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;
	/**
	 * Null until the first battery broadcast reaches BatteryReceiver.
	 */
	String batteryStatus;
	/**
	 * Display name for the SIM operator; it is empty for unrecognised operator codes.
	 */
	String simOperator;
	Bitmap wallpaper;

	final LockScreenActivity activity;
	/**
	 * A ViewInvalidateHandler: sending it message 0 invalidates this view.
	 */
	Handler handler;
	private BroadcastReceiver batteryReceiver;
	public String dateFormatIndex;
	public Paint timePaint;
	public Paint datePaint;
	public Bitmap picture;
	public Bitmap bigPicture;
	public Bitmap pictureFrame1;
	public Bitmap pictureFrame2;
	public Bitmap pictureFrame3;
	public Bitmap pictureFrame4;
	public Paint bigPicturePaint;
	public Paint frame1Paint;
	public Paint frame3Paint;
	public Bitmap cameraIcon;
	public Bitmap browserIcon;
	public Bitmap messagesIcon;
	public Bitmap contactsIcon;
	public Bitmap phoneIcon;
	public Paint cameraPaint;
	public Paint browserPaint;
	public Paint messagesPaint;
	public Paint contactsPaint;
	public Paint phonePaint;
	/**
	 * Screen-pixel hit areas that match where onDraw places the big picture and each shortcut
	 * icon.
	 */
	public Rect bigPictureRect;
	public Rect cameraRect;
	public Rect browserRect;
	public Rect messagesRect;
	public Rect contactsRect;
	public Rect phoneRect;
	public boolean shortcutsEnabled;
	public int screenHeight;
	public int screenWidth;
	/**
	 * Canvas scale factors for the picture layers in onDraw; resetPictureAlpha sets all three to
	 * 0.24.
	 */
	public float smallPictureScale;
	public float bigPictureScale;
	public float middlePictureScale;
	public float pictureX;
	public float pictureY;
	public float bigPictureX;
	public float bigPictureY;
	public float cameraX;
	public float cameraY;
	public float browserX;
	public float browserY;
	public float contactsX;
	public float contactsY;
	public float messagesX;
	public float messagesY;
	public float phoneX;
	public float phoneY;
	private Display display;
	public boolean ready;
	int pictureColor;
	int textColor;

	@SuppressWarnings("deprecation")
	public LockScreenView(LockScreenActivity activity, Context context) {
		super(context);
		this.activity = activity;
		handler = new ViewInvalidateHandler(this);

		display = activity.getWindowManager().getDefaultDisplay();
		// Every later position and size is derived from these two display dimensions.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		// An empty image URI means no custom image is set, so the system wallpaper bitmap is used.
		String imageUri = activity.settings.prefs.getString(activity.getString(activity.settings.getResourceId("string", "imageUri")), "");
		if (imageUri.equals("")) {
			wallpaper = ((BitmapDrawable) activity.getWallpaper()).getBitmap();
		} else {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image size and allocates no pixels.
				opts.inJustDecodeBounds = true;
				InputStream in = activity.resolver.openInputStream(Uri.parse(imageUri));
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
				opts.inJustDecodeBounds = false;

				int i;
				int j;
				// The sample size is the larger integer ratio between the image and the screen
				// area below the status bar. For example, a 3000x4000 image on a 480x800 screen
				// with a 38 px status bar gives 4000/762 = 5 and 3000/480 = 6, so 6 is used.
				i = opts.outHeight / (screenHeight - activity.statusBarHeight);
				j = opts.outWidth / screenWidth;
				opts.inSampleSize = i > j ? i : j;
				// An image smaller than the screen gives a ratio of 0, which is raised to 1,
				// meaning no subsampling.
				if (opts.inSampleSize <= 0) {
					opts.inSampleSize = 1;
				}

				in = activity.resolver.openInputStream(Uri.parse(imageUri));
				// The stream is reopened above because the bounds pass consumed it. A null result
				// for undecodable data is turned into an IOException so it reaches the fallback.
				Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
				in.close();
				if (bm == null)
					throw new IOException("cannot decode " + imageUri);
				// Scales the image to the exact screen height and keeps the aspect ratio. For
				// example, a decoded height of 666 on an 800 px screen gives about 1.2, and the
				// width may then differ from the screen width.
				float scale = (float) screenHeight / bm.getHeight();
				if (scale == 1) {
					wallpaper = bm;
				} else {
					Matrix matrix = new Matrix();
					matrix.setScale(scale, scale);
					wallpaper = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				}
				this.activity.bitmaps.add(wallpaper);
			} catch (IOException e) {
				// Any read or decode failure falls back to the system wallpaper.
				e.printStackTrace();
				wallpaper = ((BitmapDrawable) this.activity.getWallpaper()).getBitmap();
			} catch (OutOfMemoryError e) {
				// Running out of memory shows a toast and also falls back to the system wallpaper.
				this.activity.settings.showToast("图片太大，加载失败。请选择较小的图片").show();
				wallpaper = ((BitmapDrawable) this.activity.getWallpaper()).getBitmap();
			}
		}

		String timeFormat;
		String dateFormat;
		// The stored index is a string: "0" selects 24-hour time, and "1" selects 12-hour time
		// with the am/pm marker placed in the date.
		this.dateFormatIndex = activity.settings.prefs.getString(activity.getString(activity.settings.getResourceId("string", "datetimeFormat")), "0");
		switch (Integer.valueOf(dateFormatIndex)) {
		case 0:
			dateFormat = "MM月dd日 E";
			timeFormat = "HH:mm";
			break;
		case 1:
			dateFormat = "MM月dd日 E a";
			timeFormat = "hh:mm";
			break;
		default:
			timeFormat = dateFormat = null;
			break;
		}
		// Both formats use the Simplified Chinese locale, so the weekday and am/pm marker appear
		// in that language.
		this.dateFormat = new SimpleDateFormat(dateFormat, Locale.SIMPLIFIED_CHINESE);
		this.timeFormat = new SimpleDateFormat(timeFormat, Locale.SIMPLIFIED_CHINESE);

		datePaint = new Paint();
		datePaint.setTextSize(dpToPx(28f));
		textColor = activity.settings.prefs.getInt(activity.getString(activity.settings.getResourceId("string", "paint_color")), Color.WHITE);
		datePaint.setColor(textColor);
		datePaint.setTypeface(Typeface.SERIF);
		datePaint.setAntiAlias(true);

		// The copy takes the date paint's colour, typeface and anti-aliasing, so those must be set
		// on datePaint before this line; only the size changes afterwards.
		timePaint = new Paint(datePaint);
		timePaint.setTextSize(dpToPx(84f));
		timePaint.setAntiAlias(true);
		// Shadows are on by default and are set on each paint separately after the copy, with a
		// larger blur for the time. The colour 0xaa000000 is semi-transparent black.
		if (activity.settings.prefs.getBoolean(activity.getString(activity.settings.getResourceId("string", "shadow")), true)) {
			float offset = dpToPx(3);
			int color = 0xaa000000;
			datePaint.setShadowLayer(offset, offset, offset, color);
			timePaint.setShadowLayer(dpToPx(5f), offset, offset, color);
		}
		// Font value "0" keeps the serif typeface; any other value, with "1" as the default, loads
		// fonts/<value>.ttf from assets for both paints.
		String ttf = this.activity.settings.prefs.getString(activity.getString(activity.settings.getResourceId("string", "ttf")), "1");
		if (!ttf.equals("0")) {
			Typeface tf = Typeface.createFromAsset(this.activity.getAssets(), "fonts/" + ttf + ".ttf");
			timePaint.setTypeface(tf);
			datePaint.setTypeface(tf);
		}

		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		simOperator = phone.getSimOperator();
		// Known operator codes map to fixed display names and all other codes to an empty string;
		// a null from getSimOperator stays null.
		if (simOperator != null) {
			if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
				simOperator = "中国移动";
			} else if (simOperator.equals("46001")) {
				simOperator = "中国联通";
			} else if (simOperator.equals("46003")) {
				simOperator = "中国电信";
			} else {
				simOperator = "";
			}
		}

		batteryReceiver = new BatteryReceiver(this, activity);
		// BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state as
		// well as later changes.
		this.activity.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

		picture = BitmapFactory.decodeResource(getResources(), this.activity.settings.getResourceId("drawable", "picture"));
		this.activity.bitmaps.add(picture);
		// The small picture is centred horizontally and sits at two thirds of the screen height,
		// using integer division; for example, 481 / 2 gives 240.
		pictureX = (screenWidth / 2) - picture.getWidth() / 2;
		pictureY = ((screenHeight * 2) / 3) - (picture.getHeight() / 2);
		pictureColor = activity.settings.prefs.getInt(activity.getString(activity.settings.getResourceId("string", "picture_color")), Color.WHITE);

		// The big picture is tinted with the picture colour setting, white by default, and frames
		// 1 to 3 come from the tinted bitmap, so all layers share that tint.
		bigPicture = activity.settings.tintBitmap(BitmapFactory.decodeResource(getResources(), this.activity.settings.getResourceId("drawable", "picturebig")), pictureColor);
		this.activity.bitmaps.add(bigPicture);
		pictureFrame1 = Bitmap.createBitmap(bigPicture);
		pictureFrame2 = Bitmap.createBitmap(bigPicture);
		pictureFrame3 = Bitmap.createBitmap(bigPicture);
		// Frame 4 exists only when shouldShowExtraIcons is true, and onDraw repeats the same test
		// before drawing it.
		if (shouldShowExtraIcons()) {
			Bitmap bp = activity.settings.tintBitmap(BitmapFactory.decodeResource(getResources(), this.activity.settings.getResourceId("drawable", "picturebig1")), pictureColor);
			this.activity.bitmaps.add(bp);
			pictureFrame4 = Bitmap.createBitmap(bp);
		}

		bigPicturePaint = new Paint();
		frame1Paint = new Paint();
		frame3Paint = new Paint();
		// The big picture is centred on the same point as the small picture; every layer is drawn
		// here and differs only by its canvas scale and paint.
		bigPictureX = (screenWidth / 2) - bigPicture.getWidth() / 2;
		bigPictureY = ((screenHeight * 2) / 3) - bigPicture.getHeight() / 2;
		bigPictureRect = new Rect((int) bigPictureX, (int) bigPictureY, (int) bigPictureX + pictureFrame2.getWidth(), (int) bigPictureY
				+ pictureFrame2.getHeight());
		// Starts every layer at scale 0.24 with frame 3 fully transparent.
		resetPictureAlpha();

		shortcutsEnabled = this.activity.settings.prefs.getBoolean(activity.getString(this.activity.settings.getResourceId("string", "shortcut")), true);
		// Preferences packageName0 to packageName4 hold the chosen apps for camera, browser,
		// messages, contacts and phone, in that order; an empty entry selects the bundled icon.
		for (int i = 0; i < 5; i++) {
			String packageName = this.activity.settings.prefs.getString("packageName" + i, "");
			switch (i) {
			case 0:
				cameraIcon = loadAppIcon(packageName, "camera");
				break;
			case 1:
				browserIcon = loadAppIcon(packageName, "browser");
				break;
			case 2:
				messagesIcon = loadAppIcon(packageName, "messages");
				break;
			case 3:
				contactsIcon = loadAppIcon(packageName, "contacts");
				break;
			case 4:
				phoneIcon = loadAppIcon(packageName, "phone");
				break;
			default:
				break;
			}
		}

		// The layout centre is computed from the contacts icon, so all icons are placed as if they
		// had its size.
		float iconX = (screenWidth / 2) - contactsIcon.getWidth() / 2;
		float iconY = ((screenHeight * 2) / 3) - contactsIcon.getHeight() / 2;

		// Icon layout depends on the variant code contained in the activity's package name
		if (this.activity.packageName.contains("03")) {
			// In this layout the phone sits above, contacts and messages to the sides slightly
			// raised, and camera and browser below.
			contactsX = iconX - dpToPx(100f);
			contactsY = iconY - dpToPx(24f);
			messagesX = iconX + dpToPx(100f);
			messagesY = iconY - dpToPx(24f);
			phoneX = iconX;
			phoneY = iconY - dpToPx(100f);
			browserX = iconX + dpToPx(66f);
			browserY = iconY + dpToPx(100f);
			cameraX = iconX - dpToPx(66f);
			cameraY = iconY + dpToPx(100f);
		} else if (this.activity.packageName.contains("04")) {
			contactsX = iconX - dpToPx(100f);
			contactsY = iconY;
			messagesX = iconX + dpToPx(80f);
			messagesY = iconY + dpToPx(80f);
			phoneX = iconX - dpToPx(40f);
			phoneY = iconY + dpToPx(100f);
			browserX = iconX + dpToPx(80f);
			browserY = iconY - dpToPx(80f);
			cameraX = iconX - dpToPx(40f);
			cameraY = iconY - dpToPx(100f);
		} else if (this.activity.packageName.contains("06")) {
			// In this layout camera and browser are level with the centre, contacts and messages
			// sit diagonally below, and the phone is lowest.
			cameraX = iconX - dpToPx(100f);
			cameraY = iconY;
			browserX = iconX + dpToPx(100f);
			browserY = iconY;
			contactsX = iconX - dpToPx(90f);
			contactsY = iconY + dpToPx(90f);
			messagesX = iconX + dpToPx(90f);
			messagesY = iconY + dpToPx(90f);
			phoneX = iconX;
			phoneY = iconY + dpToPx(110f);
		} else {
			// In the default layout contacts and messages are 100 units left and right, the phone
			// 100 below, and browser and camera 100 above and 80 to each side.
			contactsX = iconX - dpToPx(100f);
			contactsY = iconY;
			messagesX = iconX + dpToPx(100f);
			messagesY = iconY;
			phoneX = iconX;
			phoneY = iconY + dpToPx(100f);
			browserX = iconX + dpToPx(80f);
			browserY = iconY - dpToPx(100f);
			cameraX = iconX - dpToPx(80f);
			cameraY = iconY - dpToPx(100f);
		}

		// Every hit rectangle uses the contacts icon's width and height, so an icon of another
		// size is hit-tested by that size rather than its own.
		contactsRect = new Rect((int) contactsX, (int) contactsY, (int) contactsX + contactsIcon.getWidth(), (int) contactsY + contactsIcon.getHeight());
		messagesRect = new Rect((int) messagesX, (int) messagesY, (int) messagesX + contactsIcon.getWidth(), (int) messagesY + contactsIcon.getHeight());
		phoneRect = new Rect((int) phoneX, (int) phoneY, (int) phoneX + contactsIcon.getWidth(), (int) phoneY + contactsIcon.getHeight());
		browserRect = new Rect((int) browserX, (int) browserY, (int) browserX + contactsIcon.getWidth(), (int) browserY + contactsIcon.getHeight());
		cameraRect = new Rect((int) cameraX, (int) cameraY, (int) cameraX + contactsIcon.getWidth(), (int) cameraY + contactsIcon.getHeight());

		contactsPaint = new Paint();
		messagesPaint = new Paint();
		browserPaint = new Paint();
		phonePaint = new Paint();
		cameraPaint = new Paint();
		// An alpha of 180 out of 255 draws the shortcut icons partly transparent over the
		// wallpaper.
		contactsPaint.setAlpha(180);
		messagesPaint.setAlpha(180);
		browserPaint.setAlpha(180);
		phonePaint.setAlpha(180);
		cameraPaint.setAlpha(180);
	}

	/**
	 * Static accessor for the private receiver registered with the activity in the constructor,
	 * for example to pass it to unregisterReceiver.
	 */
	public static BroadcastReceiver getBatteryReceiver(LockScreenView lockScreenView) {
		return lockScreenView.batteryReceiver;
	}

	/**
	 * Scales an icon so its width becomes 72 screen-relative units, keeping the aspect ratio. For
	 * example, a 96 px icon on a 480 px screen gets scale 0.75; a scale of exactly 1 skips
	 * scaleBitmap.
	 */
	private Bitmap scaleIcon(Drawable icon) {
		Bitmap bitmap = AppHelper.toBitmap(icon);
		float targetWidth = dpToPx(72f);
		float scale = targetWidth / bitmap.getWidth();
		if (scale != 1) {
			bitmap = activity.settings.scaleBitmap(bitmap, scale);
		}
		return bitmap;
	}

	/**
	 * An empty package name returns the bundled drawable named resName; otherwise the installed
	 * app's icon goes through scaleIcon. A failure is printed, and if no bitmap results, the
	 * platform default app icon is used.
	 */
	private Bitmap loadAppIcon(String packageName, String resName) {
		Bitmap iconImage = null;
		if (packageName.equals("")) {
			// get internal icon
			iconImage = BitmapFactory.decodeResource(getResources(), this.activity.settings.getResourceId("drawable", resName));
			this.activity.bitmaps.add(iconImage);
		} else {
			// load icon from package name
			try {
				ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, 0);
				Drawable icon = info.loadIcon(activity.getPackageManager());
				iconImage = scaleIcon(icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (iconImage == null) {
			iconImage = BitmapFactory.decodeResource(getResources(), android.R.drawable.sym_def_app_icon);
			this.activity.bitmaps.add(iconImage);
		}
		return iconImage;
	}

	/**
	 * True when the activity's package name contains any code from 05 to 09; the constructor and
	 * onDraw must both agree on this.
	 */
	private boolean shouldShowExtraIcons() {
		return activity.packageName.contains("05") || activity.packageName.contains("06") || activity.packageName.contains("07")
				|| activity.packageName.contains("08") || activity.packageName.contains("09");
	}

	/**
	 * Converts a size meant for a 480 px wide screen to pixels in proportion to this screen's
	 * width, without using display density; for example, 28 on a 720 px screen gives 42.
	 */
	float dpToPx(float value) {
		return (float) (screenWidth * value / 480d);
	}

	/**
	 * Besides hiding frame 3 by setting its alpha to 0, this also resets all three picture scales
	 * to 0.24.
	 */
	void resetPictureAlpha() {
		smallPictureScale = middlePictureScale = bigPictureScale = 0.24f;
		frame3Paint.setAlpha(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centres the wallpaper horizontally at its full height; for example, a 960 px wide
		// wallpaper on a 480 px screen shifts left by 240, and a narrower one shifts right.
		canvas.drawBitmap(wallpaper, (float) -((wallpaper.getWidth() - screenWidth) / 2d), 0, null);
		// Time and date come from the current clock on each draw, so they change only when
		// something invalidates the view.
		canvas.drawText(timeFormat.format(new Date()), dpToPx(20), dpToPx(160), timePaint);
		canvas.drawText(dateFormat.format(new Date()), dpToPx(20), dpToPx(220), datePaint);
		canvas.drawText(batteryStatus, dpToPx(20), dpToPx(260), datePaint);
		canvas.drawText(simOperator, dpToPx(340), dpToPx(60), datePaint);
		if (shortcutsEnabled) {
			canvas.drawBitmap(contactsIcon, contactsX, contactsY, contactsPaint);
			canvas.drawBitmap(messagesIcon, messagesX, messagesY, messagesPaint);
			canvas.drawBitmap(browserIcon, browserX, browserY, browserPaint);
			canvas.drawBitmap(phoneIcon, phoneX, phoneY, phonePaint);
			canvas.drawBitmap(cameraIcon, cameraX, cameraY, cameraPaint);
		}

		// Each layer scales about the small picture's centre, so changing its scale field grows or
		// shrinks it in place; save and restore keep one layer's scale from affecting the next.
		canvas.save();
		canvas.scale(bigPictureScale, bigPictureScale, pictureX + picture.getWidth() / 2, pictureY + picture.getHeight() / 2);
		canvas.drawBitmap(bigPicture, bigPictureX, bigPictureY, bigPicturePaint);
		canvas.restore();

		canvas.save();
		canvas.scale(middlePictureScale, middlePictureScale, pictureX + picture.getWidth() / 2, pictureY + picture.getHeight() / 2);
		canvas.drawBitmap(pictureFrame1, bigPictureX, bigPictureY, frame1Paint);
		canvas.restore();

		canvas.save();
		canvas.scale(smallPictureScale, smallPictureScale, pictureX + picture.getWidth() / 2, pictureY + picture.getHeight() / 2);
		// Frames 2 and 4 share smallPictureScale and are drawn without a paint, so only the
		// bitmap's own alpha applies.
		canvas.drawBitmap(pictureFrame2, bigPictureX, bigPictureY, null);
		canvas.restore();

		if (shouldShowExtraIcons()) {
			canvas.save();
			canvas.scale(smallPictureScale, smallPictureScale, pictureX + picture.getWidth() / 2, pictureY + picture.getHeight() / 2);
			canvas.drawBitmap(pictureFrame4, bigPictureX, bigPictureY, null);
			canvas.restore();
		}

		// Frame 3 is drawn last and unscaled, on top of every layer; only frame3Paint's alpha
		// controls whether it shows.
		canvas.drawBitmap(pictureFrame3, bigPictureX, bigPictureY, frame3Paint);

	}
}
