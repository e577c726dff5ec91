/*
 * Validates a new password from two input fields when a dialog button is clicked, and keeps the
 * dialog open on failure by clearing its private mShowing flag through reflection. After the empty
 * check and the old-password check, the rest is left to
 * LockScreenPreferenceActivity.confirmPasswordFor. That method receives the flag field and the
 * dialog, so it can keep the dialog open as well.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.com.lw.LockScreenPreferenceActivity;

import java.lang.reflect.Field;

public class PasswordSetListener implements DialogInterface.OnClickListener {

	final String oldPassword;
	final EditText confirmPasswordField;
	final EditText newPasswordField;
	final LockScreenPreferenceActivity activity;

	public PasswordSetListener(LockScreenPreferenceActivity activity, EditText newPasswordField, EditText confirmPasswordField, String oldPassword) {
		this.activity = activity;
		this.newPasswordField = newPasswordField;
		this.confirmPasswordField = confirmPasswordField;
		this.oldPassword = oldPassword;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The field is looked up on the direct superclass of the dialog's class; if it is not
			// found, the exception is printed and nothing else happens.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			String newPassword = newPasswordField.getText().toString();
			String confirmPassword = confirmPasswordField.getText().toString();
			// Rejected only when both fields are empty; a single empty field still goes on to
			// confirmPasswordFor.
			if (newPassword.equals("") && confirmPassword.equals("")) {
				field.set(dialog, false);
				activity.settingsHelper.showToast("密码不能为空").show();
				return;
			}

			// old password confirmation
			if (oldPassword.equals("") || oldPassword.startsWith("maze")) {
				LockScreenPreferenceActivity.confirmPasswordFor(activity, newPassword, confirmPassword, field, dialog);
			} else {
				String pwdOld = activity.oldPasswordInput.getText().toString();
				if (pwdOld.equals(oldPassword)) {
					LockScreenPreferenceActivity.confirmPasswordFor(activity, newPassword, confirmPassword, field, dialog);
				} else {
					// Clearing mShowing keeps the dialog visible so the user can type the old
					// password again.
					field.set(dialog, false);
					activity.settingsHelper.showToast("旧密码输入错误").show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
