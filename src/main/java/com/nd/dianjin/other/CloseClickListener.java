/*
 * Closes the AdDialog when the attached view is clicked.
 */
package com.nd.dianjin.other;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final AdDialog dialog;

	CloseClickListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
