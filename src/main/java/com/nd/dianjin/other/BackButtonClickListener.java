package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

public class BackButtonClickListener implements View.OnClickListener {

	final OfferAppActivity activity;

	public BackButtonClickListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
