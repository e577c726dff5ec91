/*
 * Hides the menu if it is shown and shows it otherwise, by animating the content layout. Clicks
 * during an animation are ignored, and the flag is set before the animation starts so a second tap
 * can't begin another.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

/**
 * 打开或收起侧边菜单
 */
public class MenuButtonClickListener implements View.OnClickListener {

	final OfferAppActivity activity;

	public MenuButtonClickListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (OfferAppActivity.isMenuAnimating(activity)) {
			return;
		}
		OfferAppActivity.setMenuAnimating(activity, true);
		OfferAppActivity.getContentLayout(activity).startAnimation(OfferAppActivity.isMenuShown(activity)
				? OfferAppActivity.getHideAnimation(activity) : OfferAppActivity.getShowAnimation(activity));
	}
}
