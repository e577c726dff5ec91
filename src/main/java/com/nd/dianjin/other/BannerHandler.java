/*
 * Runs the banner rotation on the main looper. Each message whose what is 1 loads the next cached
 * app of the banner's request type into the hidden half of the two-view switcher, flips to it, and
 * then schedules itself again after the refresh interval.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.activity.BannerView;

import java.util.List;

/**
 * Banner轮播: 显示缓存里的下一个应用, 播完后取下一页或从头再来
 */
public class BannerHandler extends Handler {

	final OfferBanner banner;

	public BannerHandler(OfferBanner banner) {
		super(Looper.getMainLooper());
		this.banner = banner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		int type = banner.mRequestType;
		List<AppInfo> apps = AppListCache.getAppList(type);
		// An empty current view means nothing has played yet, so the index restarts.
		if (((BannerView) banner.mBannersSwitcher.getCurrentView()).getAppInfo() == null) {
			banner.mPlayingIndex = -1;
		}
		// At the end of the cache, an empty or stale list triggers a new request and stops this
		// round. Otherwise the index resets to -1 and playback starts over.
		if (banner.mPlayingIndex + 1 >= apps.size()) {
			if (apps.isEmpty() || AppListCache.needsReload(type)) {
				banner.requestAppInfo();
				return;
			}
			banner.mPlayingIndex = -1;
		}
		AppInfo next = banner.getAppBean(type);
		// 另一个BannerView显示下一个应用
		int other = 1 - banner.mBannersSwitcher.getDisplayedChild();
		((BannerView) banner.mBannersSwitcher.getChildAt(other)).setBannerInfo(next, banner.mBannerConfig);
		banner.mBannersSwitcher.showNext();
		banner.mPlayingIndex++;
		banner.playDelayed(banner.mRefreshInterval);
	}
}
