/*
 * On click, sets the dialog's private mShowing flag to true by reflection; PasswordSetListener
 * clears the same flag to keep its dialog open, and this is the opposite setting.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

import java.lang.reflect.Field;

public class ForceShowDialogListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public ForceShowDialogListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The field is looked up on the direct superclass of the dialog's runtime class; if it
			// is not declared there, the exception is printed and the click has no effect.
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
