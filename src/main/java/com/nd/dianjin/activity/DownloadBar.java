/*
 * A compact download indicator: a 30dp row with a status label at the top left, a remaining-size
 * label at the top right and a coloured custom progress bar along the bottom. setDownloadStatus
 * takes an AppInfo and, based on its install state, shows or hides the label and bar and fills in
 * the remaining size. setProgress clamps a new value to 0..max and recomputes the remaining bytes
 * from totalFileSize.
 */
package com.nd.dianjin.activity;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.OfferWallTextViews;
import com.nd.dianjin.other.OfferWallTextViews.TextViewType;
import com.nd.dianjin.ui.widget.CustomProgressBar;

public class DownloadBar extends RelativeLayout {
	/**
	 * Upper bound for setProgress and the divisor in its remaining-size sum; 100 by default, which
	 * makes progress a percentage.
	 */
	private int max = 100;
	private float progress;
	/**
	 * Byte count behind the remaining-size text; it should be set by setTotalFileSize or
	 * setDownloadStatus before setProgress is called.
	 */
	private long totalFileSize;

	private CustomProgressBar progressBar;
	private TextView remainSizeView;
	private TextView summaryView;
	
	

	private BarColor barColor; // 进度条的颜色
	
	public DownloadBar(Context context, BarColor barColor) {
		super(context);
		this.barColor = barColor;
		Logger.log("DownloadBar", "DownloadBar=" + barColor.toString());
		// Views are built after barColor is stored because createProgressBar reads it.
		initViews();
	}

	public static enum BarColor {
		BLUE, BROWN, ORANGE, PINK
	};

	public CustomProgressBar getProgressBar() {
		return progressBar;
	}

	public void setTotalFileSize(long size) {
		totalFileSize = size;
	}

	public void setTextColor(int color) {
		remainSizeView.setTextColor(color);
		summaryView.setTextColor(color);
	}

	/**
	 * 根据安装状态设置下载状态摘要，其他状态时隐藏摘要
	 */
	private void setDownloadProgressState(AppInstallState state) {
		switch (state) {
		case APP_DOWNLOAD_PAUSE:
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText("暂停");
			break;
		case APP_DOWNLOADING:
			summaryView.setVisibility(View.VISIBLE);
			summaryView.setText("下载中");
			break;
		default:
			summaryView.setVisibility(View.GONE);
			break;
		}
	}

	public void setDownloadStatus(AppInfo appInfo) {

		setTotalFileSize(appInfo.getSize());
		// The summary state is applied first, then the remaining text, which uses a fixed 0..100
		// scale rather than max.
		setDownloadProgressState(appInfo.getAppInstallState());
		updateRemainText(appInfo.getAppInstallState(), appInfo.getProgress(),
				appInfo.getSize());
	}

	private void updateRemainText(AppInstallState state, float progress,
			int totalFileSize) {
		// The four listed states hide the bar and the remaining size, and every other state shows
		// them. For example, size 2000 at progress 25 shows the formatted size of 2000*75/100 =
		// 1500.
		switch (state) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
		case APP_DOWNLOADED_NOT_INSTALL:
		case APP_INSTALLED:
			progressBar.setVisibility(View.GONE);
			remainSizeView.setVisibility(View.GONE);
			break;
		default:
			progressBar.setVisibility(View.VISIBLE);
			remainSizeView.setVisibility(View.VISIBLE);
			remainSizeView.setText("剩余:"
					+ DensityUtils.formatFileSize(getContext(),
							(long) ((totalFileSize * (100 - progress)) / 100)));
			progressBar.setProgress(progress);
			break;
		}
	}

	public void setMax(int max) {
		// Negative values are ignored and the previous max is kept; zero is accepted.
		if (max >= 0) {
			this.max = max;
		}
	}

	public synchronized void setProgress(float progress) {
		// Out-of-range input is clamped: with max 100, an input of 130 becomes 100 and -5 becomes
		// 0.
		if (progress < 0)
			this.progress = 0;
		else if (progress > max) {
			this.progress = max;
		} else
			this.progress = progress;
		progressBar.setProgress(this.progress);

		// Remaining bytes scale with the unfinished share: a total of 4000 at progress 25 of 100
		// gives 4000*75/100 = 3000, cut to a long.
		long remainFileSize = (long) ((totalFileSize * (max - this.progress)) / max);
		remainSizeView.setText("剩余:"
				+ DensityUtils.formatFileSize(getContext(), remainFileSize));

	}

	/**
	 * The labels and the bar are placed by rules inside the 30dp inner layout, not by add order.
	 */
	private void initViews() {
		RelativeLayout layout = createLayout();
		summaryView = createSummaryView();
		progressBar = createProgressBar();
		remainSizeView = createRemainView();
		layout.addView(summaryView);
		layout.addView(remainSizeView);
		layout.addView(progressBar);
		addView(layout);
	}

	private RelativeLayout createLayout() {
		RelativeLayout layout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT,
				DensityUtils.dipToPx(getContext(), 30));
		layout.setLayoutParams(params);
		return layout;
	}

	private CustomProgressBar createProgressBar() {
		CustomProgressBar progressBar = null;
		// A null colour falls back to blue here.
		if (barColor != null) {
			progressBar = new CustomProgressBar(getContext(), barColor);
		} else {
			progressBar = new CustomProgressBar(getContext(), BarColor.BLUE);
		}
		int barHeight = DensityUtils.dipToPx(getContext(), 12);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, barHeight);
		// The 12dp bar sits on the bottom edge, under the two top-aligned labels.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(params);
		return progressBar;
	}

	/**
	 * 创建下載状态摘要
	 */
	private TextView createSummaryView() {

		final TextView textView = OfferWallTextViews
				.createTextView(TextViewType.APPSUMMARY);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textView.setLayoutParams(layoutParams);
		// Starts with the same text that is shown for APP_DOWNLOADING.
		textView.setText("下载中");
		return textView;
	}

	private TextView createRemainView() {
		final TextView textView = OfferWallTextViews
				.createTextView(TextViewType.REMAIN_FILE_SIZE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textView.setLayoutParams(layoutParams);
		return textView;
	}

}
