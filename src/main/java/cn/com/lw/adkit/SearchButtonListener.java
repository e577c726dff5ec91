/*
 * Click handler that forwards every click to the activity's onSearchClick, passing an empty
 * string.
 */
package cn.com.lw.adkit;

import android.view.View;

class SearchButtonListener implements View.OnClickListener {
	final BActivity activity;

	SearchButtonListener(BActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.onSearchClick("");
	}
}
