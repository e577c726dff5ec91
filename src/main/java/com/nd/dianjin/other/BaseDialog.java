/*
 * Wraps the dialog's content in a LoadingStateView so callers can switch between the loading,
 * content and failed states.
 */
package com.nd.dianjin.other;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 带加载中与加载失败(点击重试)状态的对话框
 */
public class BaseDialog extends Dialog {

	private LoadingStateView stateView;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(View view) {
		// Resetting the no-data state also calls reload, which subclasses can override.
		// setContentView must run before the show and hide methods, because stateView stays null
		// until then.
		stateView = new LoadingStateView(getContext()) {
			@Override
			public void resetNoData() {
				super.resetNoData();
				reload();
			}
		};
		stateView.addContentView(view);
		super.setContentView(stateView.getRootView());
	}

	public void showLoading() {
		stateView.hideNoData();
		stateView.showProgress();
	}

	public void hideLoading() {
		stateView.dismissProgress();
	}

	public void showFailed() {
		stateView.dismissProgress();
		stateView.showNoData();
	}

	public void reload() {
		showLoading();
	}
}
