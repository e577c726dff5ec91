/*
 * Reacts to two broadcasts for an OfferBanner: an action equal to the app's package name may carry
 * download info to show and halts banner playback, while the user unlocking the device resumes
 * playback after the banner's refresh interval, if the banner is visible and no download is
 * running.
 */
package com.nd.dianjin.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nd.dianjin.OfferBanner;

public class BannerReceiver  extends BroadcastReceiver{

	final OfferBanner banner;

	public  BannerReceiver(OfferBanner banner){
		this.banner = banner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getAction();
		if (TextUtils.equals(AppSettings.getInstance().packageName, event)) {
			AppInfo download = (AppInfo) intent
					.getSerializableExtra("download");
			if (download != null) {
				banner.showDownLoadInfo(download);
			}
			banner.stopPlay();
		} else if (Intent.ACTION_USER_PRESENT.equals(event)) {
			if (banner.getVisibility() == View.VISIBLE && !DownloadStarter.isDownloading) {
				banner.playDelayed(banner.mRefreshInterval);
			}
		}
	}

}
