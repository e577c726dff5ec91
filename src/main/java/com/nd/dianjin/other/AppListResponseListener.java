package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 下拉刷新的应答
 */
class AppListResponseListener extends WebServiceListener<AppListResponse> {

	final OfferAppListController owner;

	AppListResponseListener(OfferAppListController owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(int resultCode, AppListResponse response) {
		// No progress dismissal or no-data view is used here. A failed refresh just redraws the
		// current list.
		if (resultCode == 0) {
			AppListCache.load(owner.context);
			owner.refreshListOnResponseSucceeded(response.getCount(), owner.getAdapter().getCount());
			owner.listener.onListLoaded();
		} else {
			owner.notifyListChanged();
		}
		owner.finishLoading();
	}
}
