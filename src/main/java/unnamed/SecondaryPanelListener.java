/*
 * Dialog button handler that forwards every click, whichever button was pressed, to the activity
 * config's openFeedback.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class SecondaryPanelListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public SecondaryPanelListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.config.openFeedback();
	}

}
