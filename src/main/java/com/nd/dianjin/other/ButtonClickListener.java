/*
 * Picks the toolbar action from substrings of the button's image name, checked in this order:
 * back, forward, refresh, open in browser, close. The first match wins.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 网页对话框工具栏: 后退、前进、刷新、用浏览器打开、关闭; 按钮由图片名区分
 */
class ButtonClickListener implements View.OnClickListener {

	final WebDialog.NavButton button;
	final String fileName;
	final Context context;

	ButtonClickListener(WebDialog.NavButton button, String fileName, Context context) {
		this.button = button;
		this.fileName = fileName;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		WebDialog dialog = button.getDialog();
		if (fileName.contains("preview")) {
			dialog.webView.goBack();
		} else if (fileName.contains("next")) {
			dialog.webView.goForward();
		} else if (fileName.contains("refresh")) {
			dialog.webView.reload();
		} else if (fileName.contains("out") && dialog.webView.getUrl() != null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.webView.getUrl()))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (fileName.contains("exit")) {
			dialog.slideOut();
		}
	}
}
