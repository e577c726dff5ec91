package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 列表一页的应答
 */
class AppListCallback extends WebServiceListener<AppListResponse> {

	final OfferAppListController owner;
	/**
	 * Used only in the failure log.
	 */
	private final int loadedCount;

	AppListCallback(OfferAppListController owner, int loadedCount) {
		this.owner = owner;
		this.loadedCount = loadedCount;
	}

	@Override
	public void onResponse(int resultCode, AppListResponse response) {
		owner.dismissProgress();
		if (resultCode == 0) {
			AppListCache.load(owner.context);
			owner.hideNoData();
			owner.refreshListOnResponseSucceeded(response.getCount(), owner.getAdapter().getCount());
			// Pull refresh stays disabled while a download is running.
			owner.listView.setPullRefreshEnable(!DownloadStarter.isDownloading);
			owner.listener.onListLoaded();
		} else {
			Logger.warn("AppListCallback", "page from " + loadedCount + " failed: " + resultCode);
			// The no-data view appears only when the list is empty. A failed later page keeps the
			// rows already shown.
			if (owner.getAdapter().getCount() == 0) {
				owner.showNoData();
			}
			owner.listener.onListLoadFailed();
		}
		// Loading ends on both success and failure.
		owner.finishLoading();
	}
}
