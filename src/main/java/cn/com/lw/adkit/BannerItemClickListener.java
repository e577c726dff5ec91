package cn.com.lw.adkit;

import android.view.View;

import cn.com.lw.adk.pager.PagerEventListener;

/**
 * 横幅翻页控件的点击：交给回调打开该横幅的关键字列表。
 */
class BannerItemClickListener implements PagerEventListener {
	final BannerView2 host;

	BannerItemClickListener(BannerView2 host) {
		this.host = host;
	}

	public void onItemClick(View view, int position) {
		host.callback.onEvent(host.banners[position]);
	}

	public void onPageSelected(int index) {
	}

	public void onScrolled(int position, int offset) {
	}
}
