/*
 * Click listener with an empty body, for dialog buttons that should only close the dialog through
 * the dialog's own handling.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class DialogNoOpListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public DialogNoOpListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
