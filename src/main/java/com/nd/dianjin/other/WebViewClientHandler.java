/*
 * Web view client for the market activity. It loads every link inside the same view and refreshes
 * the activity's navigation when a page starts and finishes. It also starts a URL check task for
 * each page and switches to the failure view on errors.
 */
package com.nd.dianjin.other;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.dianjin.activity.DianJinMarketActivity;

/**
 * 商城网页: 更新导航按钮, 检查打开的地址, 出错时显示失败界面
 */
public class WebViewClientHandler extends WebViewClient {

	final DianJinMarketActivity activity;

	public WebViewClientHandler(DianJinMarketActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL here keeps navigation inside this WebView instead
		// of handing the link to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		view.setVisibility(View.VISIBLE);
		DianJinMarketActivity.updateNavigation(activity, url);
		activity.new UrlCheckTask(view, url).submit();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		DianJinMarketActivity.updateNavigation(activity, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.showFailedView();
		// Hidden rather than removed, so onPageStarted can show the view again for the next load.
		view.setVisibility(View.INVISIBLE);
	}
}
