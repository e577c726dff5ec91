/*
 * Compares the text in the activity's oldPasswordInput with the password given at construction. On
 * a match it cancels the dialog and opens MazeActivity; on a mismatch it shows an error toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import cn.com.lw.LockScreenPreferenceActivity;
import cn.com.lw.MazeActivity;

public class MazeLaunchListener implements DialogInterface.OnClickListener {

	final String password;
	final LockScreenPreferenceActivity activity;

	public MazeLaunchListener(LockScreenPreferenceActivity activity, String oldPassword) {
		this.activity = activity;
		password = oldPassword;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// With an empty stored password the click does nothing.
			if (!password.equals("")) {
				String pwdOld = activity.oldPasswordInput.getText().toString();
				if (pwdOld.equals(password)) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(activity, MazeActivity.class);
					activity.startActivity(intent);
				} else {
					activity.settingsHelper.showToast("旧密码输入错误").show();
				}
			}
		} catch (Exception e) {
			// Any exception is printed, and the click is otherwise ignored.
			e.printStackTrace();
		}
	}

}
