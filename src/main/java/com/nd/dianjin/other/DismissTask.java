/*
 * Dismisses the given WebDialog when run.
 */
package com.nd.dianjin.other;

class DismissTask implements Runnable {

	final WebDialog dialog;

	DismissTask(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.dismiss();
	}
}
