/*
 * On success, puts the reward steps into the dialog's adapter, refreshes it, sets the title and
 * hides loading. Any other code shows the failed state.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 奖励步骤的应答
 */
class LoadCallback extends WebServiceListener<OfferList> {

	final AdDialog owner;

	LoadCallback(AdDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(int resultCode, OfferList list) {
		if (resultCode == 0) {
			owner.adapter.model = list;
			owner.adapter.notifyDataSetChanged();
			owner.titleView.setText(owner.adInfo.getName());
			owner.hideLoading();
		} else {
			owner.showFailed();
		}
	}
}
