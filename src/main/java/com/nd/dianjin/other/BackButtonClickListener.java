/*
 * Finishes the given Activity when the attached view is clicked.
 */
package com.nd.dianjin.other;

import android.app.Activity;
import android.view.View;

public class BackButtonClickListener implements View.OnClickListener {

	final Activity activity;

	public BackButtonClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
