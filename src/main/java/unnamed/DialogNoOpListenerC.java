package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class DialogNoOpListenerC implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public DialogNoOpListenerC(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
