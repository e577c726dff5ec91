/*
 * Animation listener that acts only when the animation ends, then asks OfferAppActivity to show
 * the menu of the given activity; start and repeat do nothing.
 */
package com.nd.dianjin.other;

import android.view.animation.Animation;

import com.nd.dianjin.activity.OfferAppActivity;

public class ShowMenuAnimationListener implements Animation.AnimationListener {

	final OfferAppActivity activity;

	public ShowMenuAnimationListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		OfferAppActivity.showMenu(activity);
	}
}
