/*
 * Captures the app when the listener is built, so confirming downloads exactly that app through
 * the adapter.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

/**
 * 确认重复下载
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

	final OfferAppAdapter adapter;
	final AppInfo app;

	ConfirmClickListener(OfferAppAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.downloadApp(app);
	}
}
