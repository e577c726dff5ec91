/*
 * Dialog button handler that ignores which button was pressed and forwards every click to the
 * activity config's openExtraPanel.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class ExtraPanelListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public ExtraPanelListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.config.openExtraPanel();
	}

}
