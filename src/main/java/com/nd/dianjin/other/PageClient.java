/*
 * Mirrors page loading in the WebDialog: a page start shows loading, a finished page hides it, and
 * a load error calls stopLoading.
 */
package com.nd.dianjin.other;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageClient extends WebViewClient {

	final WebDialog dialog;

	PageClient(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog.showLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		dialog.hideLoading();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		dialog.stopLoading();
	}
}
