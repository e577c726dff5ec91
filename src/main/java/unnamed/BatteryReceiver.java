/*
 * Turns each battery broadcast into a status string on the lock screen view, which the view's
 * onDraw then draws; it redraws the view only while the screen is on.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cn.com.lw.LockScreenActivity;

class BatteryReceiver extends BroadcastReceiver {

	final LockScreenView lockScreenView;
	final LockScreenActivity activity;

	BatteryReceiver(LockScreenView lockScreenView, LockScreenActivity activity) {
		this.lockScreenView = lockScreenView;
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		// Integer percentage: for example, level 57 of scale 100 gives 57. Missing extras default
		// to a level of 0 out of 100, which gives 0.
		int percent = level * 100 / scale;
		int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
		// The full-charge text appears only while charging at exactly 100; any other status shows
		// the remaining-charge text.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			if (percent == 100) {
				lockScreenView.batteryStatus = "已充满" + " (" + percent + "%)";
			} else {
				lockScreenView.batteryStatus = "正在充电" + " (" + percent + "%)";
			}
		} else {
			lockScreenView.batteryStatus = "剩余电量" + " (" + percent + "%)";
		}
		System.out.println("获取剩余电量");
		// While the screen is off no redraw is requested, but the new string is still picked up on
		// the next draw.
		if (lockScreenView.activity.settings.isScreenOn()) {
			lockScreenView.invalidate();
		}
	}

}
