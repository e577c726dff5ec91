package com.adsmogo.adview;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AdsMogo banner SDK, which can't be had: a plain, empty banner view. It fetches and shows
 * no ads.
 */
public class AdsMogoLayout extends View {
	public AdsMogoLayout(Activity activity, String key, boolean debug) {
		super(activity);
	}

	public static void clear() {
	}

	public void clearThread() {
	}
}
