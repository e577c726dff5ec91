/*
 * Horizontal download bar for an app's detail page: a DownloadBar fills the free width and one
 * action button sits on the right. updateDownloadInfo must run before any click, because onClick
 * reads the AppInfo it stores. It sets the bar, the button's label and its enabled state from the
 * install state. A click then starts, resumes, pauses or installs the download according to that
 * same state.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppUtil;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DownloadCommands;
import com.nd.dianjin.other.DownloadStarter;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.OfferWallButtons;

/**
 * 详情页的下载栏: 下载进度与下载/暂停/继续/安装按钮
 */
public class DetailActionBar extends LinearLayout implements View.OnClickListener {

	private final DownloadBar downloadBar;
	private final Button actionButton;
	private AppInfo info;

	public DetailActionBar(Context context, OfferWallStyle style) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtils.dipToPx(context, 8);
		setPadding(padding, padding, padding, padding);
		// The bar colour is picked by the style's ordinal, so OfferWallStyle and BarColor must
		// list matching entries in the same order.
		downloadBar = new DownloadBar(context, DownloadBar.BarColor.values()[style.ordinal()]);
		// Width 0 with weight 1 gives the bar all the width the button leaves.
		addView(downloadBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		actionButton = OfferWallButtons.createButton(OfferWallButtons.ButtonType.APP_DETAIL, style);
		actionButton.setTextColor(DrawableHelper.getStyleConfig(style).getThemeColor());
		actionButton.setOnClickListener(this);
		addView(actionButton);
	}

	public void updateDownloadInfo(AppInfo info) {
		this.info = info;
		downloadBar.setDownloadStatus(info);
		// Installed apps get a disabled button, so clicks only arrive in the other states.
		actionButton.setEnabled(info.getAppInstallState() != AppInstallState.APP_INSTALLED);
		switch (info.getAppInstallState()) {
		case APP_DOWNLOADING:
			actionButton.setText("暂停");
			break;
		case APP_DOWNLOAD_PAUSE:
			actionButton.setText("继续");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			actionButton.setText("安装");
			break;
		case APP_CAN_UPDATE:
			actionButton.setText("升级");
			break;
		case APP_INSTALLED:
			actionButton.setText("已安装");
			break;
		default:
			actionButton.setText("免费下载");
			break;
		}
	}

	public void setProgress(float progress) {
		downloadBar.setProgress(progress);
	}

	@Override
	public void onClick(View v) {
		switch (info.getAppInstallState()) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
			// Not installed and updatable apps both start a fresh download.
			DownloadStarter.startDownload(getContext(), info);
			break;
		case APP_DOWNLOAD_PAUSE:
			DownloadStarter.startDownloadNoName(getContext(), info);
			break;
		case APP_DOWNLOADING:
			DownloadCommands.sendPauseCommand(getContext(), info.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			// Records this app's id in the adapter's shared static field before handing the APK to
			// the installer.
			OfferAppAdapter.lastDownloadAppId = info.getId();
			AppUtil.installApk(getContext(), info.getDownloadUrl());
			break;
		default:
			break;
		}
	}
}
