/*
 * Dialog button handler that ignores the button index and calls the activity's static
 * openImagePickerFor with the activity held since construction.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class ReloadSettingsListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public ReloadSettingsListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LockScreenPreferenceActivity.openImagePickerFor(this.activity);
	}

}
