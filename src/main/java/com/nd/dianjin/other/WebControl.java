/*
 * Three calls a web page host answers to show, hide or stop its loading state.
 */
package com.nd.dianjin.other;

/**
 * 网页加载状态的显示
 */
public interface WebControl {

	void showLoading();

	void hideLoading();

	void stopLoading();
}
