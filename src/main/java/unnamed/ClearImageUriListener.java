/*
 * On click, stores an empty string under the image-URI preference key; LockScreenView treats an
 * empty value as "use the system wallpaper".
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class ClearImageUriListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public ClearImageUriListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.settingsHelper.prefs.edit().putString(activity.getString(activity.settingsHelper.getResourceId("string", "imageUri")), "").commit();
	}

}
