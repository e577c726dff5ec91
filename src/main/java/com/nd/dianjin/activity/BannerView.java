/*
 * A single banner entry: a 48 dip icon on the left and a text column on the right with name,
 * detail, reward and a download bar. setupDownloadInfo switches between the detail line and the
 * bar based on the app's install state. Clicks on the whole view go to the BannerListener.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.OfferBanner.OfferBannerStyle;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.BannerListener;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.resource.BannerConfig;

/**
 * Banner里的一个广告: 图标、名称、说明、奖励, 下载中显示下载进度
 */
public class BannerView extends RelativeLayout {

	public ImageView mLogo;
	public TextView mReward;
	public DownloadBar mDownloadBar;
	private final TextView nameView;
	private final TextView detailView;
	/**
	 * The app most recently passed to setupDownloadInfo; it is null until the first call.
	 */
	private AppInfo appInfo;

	public BannerView(Context context, OfferBannerStyle style, BannerListener listener) {
		super(context);
		int padding = DensityUtils.dipToPx(context, 8);
		setPadding(padding, padding, padding, padding);
		mLogo = new ImageView(context);
		// The fixed id lets the text column be placed to the right of the icon with a RIGHT_OF
		// rule.
		mLogo.setId(10300);
		int logoSize = DensityUtils.dipToPx(context, 48);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(logoSize, logoSize);
		logoParams.addRule(CENTER_VERTICAL);
		addView(mLogo, logoParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		nameView = new TextView(context);
		nameView.setTextSize(16);
		detailView = new TextView(context);
		detailView.setTextSize(12);
		detailView.setSingleLine(true);
		mReward = new TextView(context);
		mReward.setTextSize(12);
		// The banner style is mapped to a bar colour by ordinal, so BarColor needs at least as
		// many constants as OfferBannerStyle. A null style falls back to BLUE.
		mDownloadBar = new DownloadBar(context, style == null ? DownloadBar.BarColor.BLUE
				: DownloadBar.BarColor.values()[style.ordinal()]);
		// The bar stays hidden until setupDownloadInfo finds a download in progress or paused.
		mDownloadBar.setVisibility(View.GONE);
		texts.addView(nameView);
		texts.addView(detailView);
		texts.addView(mReward);
		texts.addView(mDownloadBar);
		// MATCH_PARENT width with RIGHT_OF makes the text column fill whatever space is left after
		// the icon.
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RIGHT_OF, 10300);
		textParams.addRule(CENTER_VERTICAL);
		textParams.leftMargin = padding;
		addView(texts, textParams);
		setOnClickListener(listener);
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setBannerInfo(AppInfo appInfo, BannerConfig config) {
		nameView.setText(appInfo.getName());
		nameView.setTextColor(config.getNameColor());
		detailView.setText(appInfo.getOperate());
		detailView.setTextColor(config.getDetailColor());
		// getRewardTip adds the integer reward, unit and currency name after this prefix.
		mReward.setText(appInfo.getRewardTip("激活获得"));
		mReward.setTextColor(config.getRewardColor());
		// The icon loader is created with a default image file name, presumably shown until the
		// URL has loaded.
		ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(appInfo.getIconUrl(), mLogo);
		// Ending with setupDownloadInfo stores the app and sets the bar or detail visibility, so
		// one call fully prepares the banner.
		setupDownloadInfo(appInfo);
	}

	/** 下载中或暂停时显示下载进度, 否则显示说明 */
	public void setupDownloadInfo(AppInfo appInfo) {
		// Callers can also refresh progress alone through this method, which still updates the app
		// returned by getAppInfo.
		this.appInfo = appInfo;
		boolean loading = appInfo.getAppInstallState() == AppInstallState.APP_DOWNLOADING
				|| appInfo.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE;
		// The bar is updated even when it is about to be hidden, so it holds current values when
		// it is shown again.
		mDownloadBar.setDownloadStatus(appInfo);
		mDownloadBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		detailView.setVisibility(loading ? View.GONE : View.VISIBLE);
	}
}
