/*
 * Callback interface with one no-argument method, onShow, for implementers.
 */
package com.nd.dianjin.other;

/**
 * 网页对话框显示时的回调
 */
public interface DialogListener {

	void onShow();
}
