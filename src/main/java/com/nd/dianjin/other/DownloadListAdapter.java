package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppConstants.AppInstallState;

import java.util.HashMap;
import java.util.List;

/**
 * 下载管理: "正在下载"与"下载完成"两组
 */
public class DownloadListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final OfferWallStyle style;
	private List<AppInfo> downloading;
	private List<AppInfo> downloaded;
	private boolean editMode;
	private final HashMap<String, DownloadBar> bars = new HashMap<String, DownloadBar>();

	public DownloadListAdapter(Context context, List<AppInfo> downloading, List<AppInfo> downloaded, OfferWallStyle style) {
		this.context = context;
		this.downloading = downloading;
		this.downloaded = downloaded;
		this.style = style;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/** 按下载记录重新分组 */
	@Override
	public void notifyDataSetChanged() {
		// Both lists are reread on every notify, so the lists passed to the constructor are
		// replaced at the first change.
		downloading = DownloadListDataManager.getInstance().getDownloadingList();
		downloaded = DownloadListDataManager.getInstance().getDownloadedList();
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Group 0 is downloading and group 1 is downloaded. Any other position maps to downloaded.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroup(groupPosition).size();
	}

	@Override
	public List<AppInfo> getGroup(int groupPosition) {
		return groupPosition == 0 ? downloading : downloaded;
	}

	@Override
	public AppInfo getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group and child views are built fresh on every call, and convertView is never reused.
		TextView title = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.DETAIL_MODULE_TITLE);
		int padding = DensityUtils.dipToPx(context, 8);
		title.setPadding(padding, padding, padding, padding);
		title.setBackgroundColor(Color.rgb(236, 236, 236));
		// The header shows the group name and its size, for example 正在下载 (3).
		title.setText(String.format("%s (%d)", groupPosition == 0 ? "正在下载" : "下载完成", getChildrenCount(groupPosition)));
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final AppInfo app = getChild(groupPosition, childPosition);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtils.dipToPx(context, 8);
		row.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(context);
		int iconSize = DensityUtils.dipToPx(context, 40);
		row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		ImageLoader.getInstance(context, "dianjin_default_img.png").display(app.getIconUrl(), icon);

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		TextView name = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.OFFERWALL_ITEM_APPNAME);
		name.setText(app.getName());
		info.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only rows still downloading get a progress bar.
		if (groupPosition == 0) {
			info.addView(createDownloadBar(app));
		}
		LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		infoParams.leftMargin = padding;
		row.addView(info, infoParams);

		Button action = createButton(actionText(app));
		// An installed app shows 已安装 on a disabled button.
		action.setEnabled(app.getAppInstallState() != AppInstallState.APP_INSTALLED);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAction(app);
			}
		});
		row.addView(action);
		if (editMode) {
			Button delete = createButton("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete(app);
				}
			});
			row.addView(delete);
		}
		return row;
	}

	private DownloadBar createDownloadBar(AppInfo app) {
		// The colour is chosen by the style's ordinal, so BarColor must list its values in the
		// same order as OfferWallStyle.
		DownloadBar bar = new DownloadBar(context, DownloadBar.BarColor.values()[style.ordinal()]);
		bar.setDownloadStatus(app);
		// There is one bar per download URL. When a row is rebuilt, the old bar is unregistered so
		// progress goes only to the new one.
		DownloadBar old = bars.put(app.getDownloadUrl(), bar);
		if (old != null) {
			DownloadReceiver.getInstance().unregisterView(old);
		}
		DownloadReceiver.getInstance().registerView(bar, app.getDownloadUrl(), "DownloadManagerActivity");
		return bar;
	}

	private Button createButton(String text) {
		Button button = OfferWallButtons.createButton(OfferWallButtons.ButtonType.APP_DETAIL, style);
		button.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dipToPx(context, 64), DensityUtils.dipToPx(context, 34)));
		button.setText(text);
		button.setTextColor(DrawableHelper.getStyleConfig(style).getThemeColor());
		return button;
	}

	private String actionText(AppInfo app) {
		// Every state not listed here shows 继续, and runAction then starts the download.
		switch (app.getAppInstallState()) {
		case APP_DOWNLOADING:
			return "暂停";
		case APP_DOWNLOADED_NOT_INSTALL:
			return "安装";
		case APP_INSTALLED:
			return "已安装";
		default:
			return "继续";
		}
	}

	private void runAction(AppInfo app) {
		switch (app.getAppInstallState()) {
		case APP_DOWNLOADING:
			DownloadCommands.sendPauseCommand(context, app.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			// The id is recorded before the install starts.
			OfferAppAdapter.lastDownloadAppId = app.getId();
			AppUtil.installApk(context, app.getDownloadUrl());
			break;
		default:
			DownloadStarter.startDownloadNoName(context, app);
			break;
		}
	}

	/** 删除下载中的任务, 或已下载的安装包与记录 */
	private void delete(AppInfo app) {
		// A downloading item is removed by a command. A downloaded one is cleared here: first the
		// file, then the record, then the saved list.
		if (downloading.contains(app)) {
			DownloadCommands.sendDeleteCommand(context, app.getDownloadUrl());
		} else {
			DownloadController.deleteDownloadFile(context, app.getDownloadUrl());
			DownloadListDataManager.getInstance().removeDownloadBean(app);
			DownloadListDataManager.getInstance().save();
			// Resetting the shared AppInfo makes it show as not installed with no progress
			// wherever it appears again.
			app.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			app.setProgress(0);
			notifyDataSetChanged();
		}
	}
}
