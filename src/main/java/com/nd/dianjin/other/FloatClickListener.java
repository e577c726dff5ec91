/*
 * Starts OfferAppActivity from the application context, which requires NEW_TASK, and passes the
 * window manager's style ordinal under "style".
 */
package com.nd.dianjin.other;

import android.content.Intent;
import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

/**
 * 点击悬浮图标打开推荐墙
 */
class FloatClickListener implements View.OnClickListener {

	final FloatWindowManager manager;

	FloatClickListener(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		manager.appContext.startActivity(new Intent(manager.appContext, OfferAppActivity.class)
				.putExtra("style", manager.style.ordinal()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
