/*
 * Click handler that calls resetNoData on the LoadingStateView that owns it.
 */
package com.nd.dianjin.other;

import android.view.View;

/**
 * 列表无数据界面的重试
 */
class RetryClickListener implements View.OnClickListener {

	final LoadingStateView owner;

	RetryClickListener(LoadingStateView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.resetNoData();
	}
}
