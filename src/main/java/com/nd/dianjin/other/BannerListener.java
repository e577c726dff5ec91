/*
 * Handles a click on a BannerView according to the app's install state. An app that is not
 * installed or can be updated starts a download; an app that is downloaded but not installed
 * records its id and opens the installer. Any other state does nothing.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.OfferBanner;
import com.nd.dianjin.activity.BannerView;

/**
 * 点击Banner: 下载广告的应用, 已下载时安装
 */
public class BannerListener implements View.OnClickListener {

	final OfferBanner banner;

	public BannerListener(OfferBanner banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View v) {
		AppInfo app = ((BannerView) v).getAppInfo();
		if (app == null) {
			return;
		}
		switch (app.getAppInstallState()) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
			DownloadStarter.startDownload(v.getContext(), app);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			// ListenerRequest later reads this id and reports it as installed.
			OfferAppAdapter.lastDownloadAppId = app.getId();
			AppUtil.installApk(v.getContext(), app.getDownloadUrl());
			break;
		default:
			break;
		}
	}
}
