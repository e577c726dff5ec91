/*
 * Custom-drawn download button for an app list row. setStates picks the label and the enabled
 * state from the install state. While downloading or paused, onDraw paints a grey track with a
 * theme-coloured fill of progress percent. Otherwise it paints a solid theme background, or grey
 * when disabled. The AppInfo is only stored for callers.
 */
package com.nd.dianjin.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DrawableHelper;

/**
 * 应用条目的下载按钮: 按安装状态显示下载/暂停/继续/安装/升级/已安装, 下载中显示进度
 */
public class ProgressButton extends android.view.View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int themeColor;
	private AppInfo appBean;
	private AppInstallState state = AppInstallState.APP_NOT_INSTALLED;
	private float progress;

	public ProgressButton(Context context, OfferWallStyle style) {
		super(context);
		themeColor = DrawableHelper.getStyleConfig(style).getThemeColor();
		paint.setTextSize(DensityUtils.dipToPx(context, 13));
		paint.setTextAlign(Paint.Align.CENTER);
		setMinimumHeight(DensityUtils.dipToPx(context, 30));
		setClickable(true);
		// Applies the initial not-installed state, so the label and enabled flag are set before
		// the first draw.
		setStates(state, 0);
	}

	public AppInfo getAppBean() {
		return appBean;
	}

	public void setAppBean(AppInfo appBean) {
		this.appBean = appBean;
	}

	public void setStates(AppInstallState state, float progress) {
		this.state = state;
		this.progress = progress;
		// The label also serves as the content description, so accessibility services read the
		// same text that is drawn.
		setContentDescription(getLabel());
		setEnabled(state != AppInstallState.APP_INSTALLED);
		invalidate();
	}

	public void setProgress(float progress) {
		// Changes only the fill; the label and the enabled state stay as set by setStates.
		this.progress = progress;
		invalidate();
	}

	private String getLabel() {
		switch (state) {
		case APP_DOWNLOADING:
			return "暂停";
		case APP_DOWNLOAD_PAUSE:
			return "继续";
		case APP_DOWNLOADED_NOT_INSTALL:
			return "安装";
		case APP_CAN_UPDATE:
			return "升级";
		case APP_INSTALLED:
			return "已安装";
		default:
			return "下载";
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes the full size the parent offers; height asks for the 30 dp minimum, capped
		// by an AT_MOST limit or replaced by an exact one.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean loading = state == AppInstallState.APP_DOWNLOADING || state == AppInstallState.APP_DOWNLOAD_PAUSE;
		paint.setColor(isEnabled() ? (loading ? Color.rgb(220, 220, 220) : themeColor) : Color.rgb(180, 180, 180));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		if (loading) {
			paint.setColor(themeColor);
			canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
		}
		paint.setColor(Color.WHITE);
		// Ascent is negative, so (height - ascent - descent) / 2 puts the baseline where the text
		// sits vertically centred.
		canvas.drawText(getLabel(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
