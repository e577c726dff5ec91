/*
 * Keeps the activity reference from ShowMenuAnimationListener, but hides that activity's menu when
 * the animation ends instead of showing it.
 */
package com.nd.dianjin.other;

import android.view.animation.Animation;

import com.nd.dianjin.activity.OfferAppActivity;

public class HideMenuAnimationListener extends ShowMenuAnimationListener {

	public HideMenuAnimationListener(OfferAppActivity activity) {
		super(activity);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		OfferAppActivity.hideMenu(activity);
	}
}
