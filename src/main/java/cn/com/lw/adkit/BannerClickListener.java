package cn.com.lw.adkit;

import android.view.View;

/**
 * 点击一张横幅：交给回调打开该横幅的关键字列表。
 */
class BannerClickListener implements View.OnClickListener {
	final BannerView host;

	BannerClickListener(BannerView host) {
		this.host = host;
	}

	public void onClick(View v) {
		// The tag of each banner image is its index in host.banners, set in buildBanners.
		host.callback.onEvent(host.banners[((Integer) v.getTag()).intValue()]);
	}
}
