/*
 * Handles the OK click of the password dialog. It hides the keyboard and compares the typed text
 * with the password stored in preferences under a resource-named key. On a match it either
 * finishes the lock activity (request code -1) or launches the requested item; a mismatch shows an
 * error toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.com.lw.LockScreenActivity;

/**
 * 密码确认的对话框
 */
public class PasswordConfirmListener implements DialogInterface.OnClickListener{
	
	final LockScreenActivity activity;
	final int requestCode;
	
	public PasswordConfirmListener(final LockScreenActivity activity,final int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(android.content.DialogInterface dialog,
			int which) {
		// Any exception is printed, and the click then has no further effect.
		try {
			activity.inputMethodManager.hideSoftInputFromWindow(
					activity.passwordInput.getWindowToken(), 0);
			String passwordSaved = activity.settings.prefs.getString(
					activity.getString(activity.settings.getResourceId("string",
							"password")), "");
			// 如果输入密码正确，则转入程序内部功能

			if (activity.passwordInput.getText().toString()
					.equals(passwordSaved)) {
				// -1 means unlocking by closing the activity; any other code is handed to
				// launchItem unchanged.
				if (requestCode == -1) {
					activity.finish();
				} else {
					// 否则转入程序内部功能;
					LockScreenActivity.launchItem(activity,requestCode);
				}
			} else {
				Toast.makeText(activity, "密码错误", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// 抛出异常时记录异常消息
			e.printStackTrace();
		}
	}

}
