package cn.com.lw.adkit;

/**
 * 从服务器取横幅，取回后在主线程中建立轮播，再加载其下的精品列表。
 */
class BannerLoadThread extends Thread {
	final BannerView host;

	BannerLoadThread(BannerView host) {
		this.host = host;
	}

	@Override
	public void run() {
		// The request runs on this worker thread. Views are built only in the runnable posted to
		// the main-thread handler.
		host.banners = AdRequestClient.getInstance(host.context).requestBanners();
		host.handler.post(new Runnable() {
			public void run() {
				host.buildBanners();
				host.layout.bindHeader(host);
			}
		});
	}
}
