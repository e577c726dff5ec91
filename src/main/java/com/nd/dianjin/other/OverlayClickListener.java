/*
 * Hides the menu on a click outside it, but only while it is shown and not animating. The flag is
 * set first so repeated taps are ignored.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

/**
 * 点击菜单外的内容时收起菜单
 */
public class OverlayClickListener implements View.OnClickListener {

	final OfferAppActivity activity;

	public OverlayClickListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (OfferAppActivity.isMenuShown(activity) && !OfferAppActivity.isMenuAnimating(activity)) {
			OfferAppActivity.setMenuAnimating(activity, true);
			OfferAppActivity.getContentLayout(activity).startAnimation(OfferAppActivity.getHideAnimation(activity));
		}
	}
}
