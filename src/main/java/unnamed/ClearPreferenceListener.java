/*
 * On click, writes false under the boolean preference key given at construction, using a
 * synchronous commit on the activity's settings helper preferences.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class ClearPreferenceListener implements DialogInterface.OnClickListener {

	final String key;
	final LockScreenPreferenceActivity activity;

	public ClearPreferenceListener(LockScreenPreferenceActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.settingsHelper.prefs.edit().putBoolean(key, false).commit();
	}

}
