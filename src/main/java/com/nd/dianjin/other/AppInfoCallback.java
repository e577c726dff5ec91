/*
 * Handles the banner's app-list response. On success with a non-empty list it reloads the cache
 * and plays right away; otherwise it waits one refresh interval.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.webservice.WebServiceListener;

/**
 * Banner的应用列表应答: 有新应用时立即播放下一个, 否则过一个刷新间隔再试
 */
public class AppInfoCallback extends WebServiceListener<AppListResponse> {

	final OfferBanner banner;

	public AppInfoCallback(OfferBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onResponse(int resultCode, AppListResponse response) {
		// Both conditions are needed: a failure code or an empty list each lead to the delayed
		// retry.
		if (resultCode == 0 && !response.getAppList().isEmpty()) {
			// load is called so the new entries get install states before the banner shows the
			// next one.
			AppListCache.load(banner.getContext());
			banner.playDelayed(0);
		} else {
			banner.playDelayed(banner.mRefreshInterval);
		}
	}
}
