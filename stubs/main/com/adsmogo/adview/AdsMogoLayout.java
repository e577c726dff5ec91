package com.adsmogo.adview;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AdsMogo banner SDK, which can't be had: a plain, empty banner view. It fetches and shows
 * no ads; it keeps the key it was made with.
 */
public class AdsMogoLayout extends View {
	public final String key;

	public AdsMogoLayout(Activity activity, String key, boolean debug) {
		super(activity);
		this.key = key;
	}

	public static void clear() {
	}

	public void clearThread() {
	}
}
