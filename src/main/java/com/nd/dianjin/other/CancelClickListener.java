/*
 * Dismisses the dialog when its button is pressed, with no other effect.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final OfferAppAdapter adapter;

	CancelClickListener(OfferAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
