/*
 * Handles message 0 on the handler's thread by showing the activity's contactInfo as a toast and
 * refreshing the points summary; other message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import cn.com.lw.LockScreenPreferenceActivity;

public class PreferenceHandler extends Handler {

	final LockScreenPreferenceActivity activity;

	public PreferenceHandler(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.settingsHelper.showToast(activity.contactInfo).show();
			// Shows a tenth of the stored points using integer division; for example, 235 shows as
			// 23.
			activity.integralPreference.setSummary("当前积分:" + activity.points / 10);
			break;
		}
	}

}
