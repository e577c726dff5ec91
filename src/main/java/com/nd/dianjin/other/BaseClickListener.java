/*
 * Sends a click on the failure view to the activity's onRetry, which decides how to reload.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.BaseActivity;

/**
 * 加载失败界面的重试
 */
public class BaseClickListener implements View.OnClickListener {

	final BaseActivity activity;

	public BaseClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRetry();
	}
}
