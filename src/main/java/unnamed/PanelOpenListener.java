/*
 * Dialog button handler that forwards every click, whichever button was pressed, to the activity
 * config's showOfferWall.
 */
package unnamed;

import android.content.DialogInterface;

import cn.com.lw.LockScreenPreferenceActivity;

public class PanelOpenListener implements DialogInterface.OnClickListener {

	final LockScreenPreferenceActivity activity;

	public PanelOpenListener(LockScreenPreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.config.showOfferWall();
	}

}
