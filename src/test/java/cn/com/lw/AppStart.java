package cn.com.lw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.DianJinServer;
import stubs.StubServers;

/**
 * Starts the app the way Android does (not a test: run it with the README's start command). The stand-in servers
 * start, the launcher opens and is printed and saved as a PNG; then the lock is switched on there, the screen goes
 * off, and the lock screen that opens is printed and saved too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServers.start();
		Application app = RuntimeEnvironment.getApplication();
		// the DianJin key setting points at the stand-in server; the battery is what the device reports
		app.getSharedPreferences("publickey", 0).edit().putString("key", DianJinServer.publicKeyHex()).commit();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100).putExtra("status", 3));

		// The launcher class comes from the launch intent, so the run follows whichever activity
		// the manifest declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast requires the launcher to be a PreferenceActivity.
		PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// Three seconds let the background loading post its results before the screenshot.
		settle(3000);
		show(settings, new File("target/settings.png"));

		ListView list = settings.getListView();
		// Clicks the preference whose key is R.string.lockScreen; that click must start the
		// service read back next.
		for (int i = 0; i < list.getCount(); i++)
			if (app.getString(R.string.lockScreen).equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(null, i, i);
		// Robolectric only records started services, so the recorded intent is built into a real
		// service and given a start command.
		Robolectric.buildService(LockScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Skips other started activities until the lock screen. There must be one, or started is
		// null on the next line.
		while ((started = shadowOf(app).getNextStartedActivity()) != null && !started.getComponent().getClassName().equals(LockScreenActivity.class.getName()))
			;
		System.out.println("started: " + started.getComponent().getClassName());
		show(Robolectric.buildActivity(LockScreenActivity.class, started).setup().get(), new File("target/lockscreen.png"));
	}

	/** Lets the main looper run what the background work posts, for a while. */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to run between idles.
			Thread.sleep(20);
		}
	}

	/** Prints the texts a screen shows and saves a picture of it. */
	static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already have a size; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Prints text as it is drawn, which also catches text painted straight onto a canvas and
		// not held by a TextView.
		root.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				System.out.println("text: " + text);
				super.drawText(text, x, y, paint);
			}
		});
		// Adds the TextView contents as well, so some texts print twice.
		printTexts(root);
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Quality 100 has no effect on PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png);
	}

	static void printTexts(View view) {
		// Only shown, non-empty TextViews are printed, walking the tree depth first.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
