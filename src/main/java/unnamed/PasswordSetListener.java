package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import cn.com.lw.LockScreenPreferenceActivity;

import java.lang.reflect.Field;

public class PasswordSetListener implements DialogInterface.OnClickListener {

	final String oldPassword;
	final EditText passwordField;
	final EditText nameField;
	final LockScreenPreferenceActivity activity;

	public PasswordSetListener(LockScreenPreferenceActivity activity, EditText nameField, EditText passwordField, String oldPassword) {
		this.activity = activity;
		this.nameField = nameField;
		this.passwordField = passwordField;
		this.oldPassword = oldPassword;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			String username = nameField.getText().toString();
			String password = passwordField.getText().toString();
			if (username.equals("") && password.equals("")) {
				field.set(dialog, false);
				activity.settingsHelper.showToast("密码不能为空").show();
				return;
			}

			// old password confirmation
			if (oldPassword.equals("") || oldPassword.startsWith("maze")) {
				LockScreenPreferenceActivity.confirmPasswordFor(activity, username, password, field, dialog);
			} else {
				String pwdOld = activity.oldPasswordInput.getText().toString();
				if (pwdOld.equals(oldPassword)) {
					LockScreenPreferenceActivity.confirmPasswordFor(activity, username, password, field, dialog);
				} else {
					field.set(dialog, false);
					activity.settingsHelper.showToast("旧密码输入错误").show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
