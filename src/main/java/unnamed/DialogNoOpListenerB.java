package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class DialogNoOpListenerB implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public DialogNoOpListenerB(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
