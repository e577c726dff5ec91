package cn.com.lw.adkit;

import android.view.View;

class DialogListener implements View.OnClickListener {
	final BActivity activity;

	DialogListener(BActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.onDialogClick("");
	}
}
