/*
 * Dialog button handler that, on any click, passes the preferences, key and integer value fixed at
 * construction to the activity config's consumePoints; which button was pressed is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.com.lw.LockScreenPreferenceActivity;

public class ApplyPreferenceListener implements DialogInterface.OnClickListener {

	final int value;
	final String key;
	final SharedPreferences preferences;
	final LockScreenPreferenceActivity activity;

	public ApplyPreferenceListener(LockScreenPreferenceActivity activity, SharedPreferences preferences, String key, int value) {
		this.activity = activity;
		this.preferences = preferences;
		this.key = key;
		this.value = value;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.config.consumePoints(preferences, key, value);
	}

}
