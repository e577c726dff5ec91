/*
 * Builds and binds the rows of an offer app list. Each row shows an app's icon, name, version and
 * size, reward text and a progress button, plus a detail bar that only the expanded row shows.
 * getView reuses a recycled row through the ViewHolder in its tag, binds the current app, and
 * records the expanded row's bar. All clicks come to onClick, which routes by view id. The
 * progress button runs the action for the app's install state, the bar buttons open details,
 * cancel or delete a download, or show rewards, and the info area reports its position to the item
 * click listener.
 */
package com.nd.dianjin.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;

import java.util.HashMap;
import java.util.List;

public class OfferAppAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Id of the app whose downloaded package was last passed to the installer in performAction; it
	 * stays -1 until that happens.
	 */
	public static int lastDownloadAppId = -1;

	/**
	 * Receives a row position when that row's info area is tapped; onClick reads the position from
	 * the tapped view's tag.
	 */
	public interface OnAppItemClickListener {
		void onAppItemClick(int position);
	}

	/**
	 * Keeps a row's child views so getView can rebind a recycled row without searching it.
	 * createItemView fills the holder and stores it as the row's tag.
	 */
	static class ViewHolder {
		RelativeLayout infoContainer;
		TextView nameView;
		ImageView iconView;
		TextView summaryText;
		TextView operateText;
		Button detailButton;
		Button cancelButton;
		Button moreRewardButton;
		LinearLayout detailLayout;
		View spacerView;
		ProgressButton progressButton;
		TextView moneyText;

		private ViewHolder() {
		}
	}

	private List<AppInfo> appList;
	private OfferAppActivity activity = null;
	private OnAppItemClickListener itemClickListener;
	private int orientation;

	/**
	 * Position of the single row whose detail bar is shown, or -1 when no row is expanded.
	 */
	private int expandedPosition = -1;
	/**
	 * Detail bar of the expanded row, captured when getView binds that row; null after a collapse.
	 */
	private LinearLayout expandedLayout;
	private HashMap<AppConstants.AppInstallState, String> buttonTextMap;

	/**
	 * The context must be an OfferAppActivity or the cast throws. The list is held by reference,
	 * and getCount reads its size each time, so the rows follow the list after the next
	 * notifyDataSetChanged.
	 */
	public OfferAppAdapter(Context context, List<AppInfo> appList, int orientation) {
		this.orientation = orientation;

		activity = (OfferAppActivity) context;
		initButtonTexts();
			
		this.appList = appList;
	}

	/**
	 * 内置的当点击itemview的时，而出现被点击项的扩展高度
	 */
	public void setOnAppItemClickListener(OnAppItemClickListener itemClickListener) {
		// Only one listener is held, and a later call replaces it; with none set, info area taps
		// are only logged.
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Maps each install state to a short action label.
	 */
	private void initButtonTexts() {
		buttonTextMap = new HashMap<AppConstants.AppInstallState, String>();
		buttonTextMap.put(AppConstants.AppInstallState.APP_CAN_UPDATE, "升级");
		buttonTextMap.put(AppConstants.AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
		buttonTextMap.put(AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
		buttonTextMap.put(AppConstants.AppInstallState.APP_DOWNLOADING, "暂停");
		buttonTextMap.put(AppConstants.AppInstallState.APP_INSTALLED, "已安装");
		buttonTextMap.put(AppConstants.AppInstallState.APP_NOT_INSTALLED, "下载");
	}

	/**
	 * Tapping the expanded row collapses it, and tapping any other row makes that row the only
	 * expanded one. Example: with row 3 expanded, toggling 5 sets 5, and toggling 5 again sets -1.
	 * Nothing redraws until the adapter is notified, which AppItemClickHandler does right after
	 * this call.
	 */
	public void toggleExpanded(int position) {
		if (position == expandedPosition) {
			// Current item is expanded already, collapse it.
			expandedPosition = -1;
			expandedLayout = null;
		} else {
			expandedPosition = position;
		}
	}

	/**
	 * Returns null when no row is expanded, or when the expanded row has not been bound since the
	 * last collapse.
	 */
	public View getExpandedView() {
		return expandedLayout;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	public AppInfo getAppInfo(int position) {
		return appList.get(position);
	}

	@Override
	public Object getItem(int position) {
		return this.getAppInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// Only a null convertView builds a new row; a recycled row already carries its ViewHolder
		// as its tag.
		if (convertView == null) {
			itemView = createItemView();
		}
		ViewHolder holder = (ViewHolder) itemView.getTag();
		AppInfo appInfo = getAppInfo(position);
		holder.nameView.setText(appInfo.getName());
		holder.progressButton.setAppBean(appInfo);
		// The bar buttons carry the AppInfo itself, so onClick can act on the app without looking
		// up a position.
		holder.detailButton.setTag(appInfo);
		holder.cancelButton.setTag(appInfo);
		holder.moreRewardButton.setTag(appInfo);

		// The info area carries the position instead, which onClick passes on to the item click
		// listener.
		holder.infoContainer.setTag(position);
		ImageLoader.getInstance(activity, "dianjin_default_img.png").display(getAppInfo(position).getIconUrl(),
				holder.iconView);
		bindViewHolder(position, holder);

		// Every bound row sets its bar visibility, because a recycled row may have been the
		// expanded one.
		if (this.expandedPosition != position) {
			holder.detailLayout.setVisibility(View.GONE);
		} else {
			holder.detailLayout.setVisibility(View.VISIBLE);
			expandedLayout = holder.detailLayout;

			// The cancel button is enabled only while the app is downloading or when a downloaded
			// file exists for its URL; otherwise there is nothing to cancel or delete.
			boolean detailButtonEnabled = appInfo.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADING
					|| DownloadController.isDownloadFileExists(activity, getAppInfo(position).getDownloadUrl());
			setDetailButtonEnabled(holder.cancelButton, detailButtonEnabled);
			// A finished download that is not yet installed gets the delete-package label; every
			// other state gets the cancel-download label.
			if (appInfo.getAppInstallState() != AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
				holder.cancelButton.setText("取消下载");
			} else {
				holder.cancelButton.setText("删除安装包");
			}
		}

		return itemView;
	}

	// 点击事件的分发
	@Override
	public void onClick(View v) {
		// Routes by the ids set in the create methods: 10100 detail, 10101 cancel, 10111 more
		// reward, 10102 info area, 10009 progress button. The detail bar has a listener but no id
		// set, so its taps fall to default.
		int id = v.getId();
		switch (id) {
		// detail button
		case 10100:
			openDetail((AppInfo) v.getTag());
			break;
		// cancel download button
		case 10101:
			cancelDownload((AppInfo) v.getTag());
			break;
		// more reward button
		case 10111:
			Logger.debug("OfferActivity", "APP_MORE_REWARD_BUTTON_ID click");
			showMoreRewardDialog((AppInfo) v.getTag());
			break;

		// item info bar
		case 10102:
			Logger.debug("OfferActivity", "---ONCLICK----APP_ITEM_BAR_ID--");
			if (this.itemClickListener != null) {
				Logger.debug("OfferActivity", "mOnAppItemClickListener != null");
				// The tag holds the Integer position set in getView; toString followed by parseInt
				// recovers it.
				this.itemClickListener.onAppItemClick(Integer.parseInt(v.getTag().toString()));
			} else {
				Logger.debug("OfferActivity", "mOnAppItemClickListener == null");
			}
			break;
		// download progress button
		case 10009:
			// The progress button supplies its own app, which getView sets through setAppBean.
			startDownload(((ProgressButton) v).getAppBean());
			break;
		default:
			break;
		}
	}

	/**
	 * This is reachable only for apps that need registration, because bindViewHolder hides the
	 * more-reward button for all others.
	 */
	private void showMoreRewardDialog(AppInfo app) {
		AdDialog dialog = new AdDialog(activity);
		dialog.setAdInfo(app);
		dialog.show();
	}

	private LinearLayout createItemLayout() {
		LinearLayout itemLayout = new LinearLayout(activity);
		// Blocking descendant focus stops the buttons inside the row from taking focus away from
		// the list.
		itemLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// AbsListView params are used because the row is placed directly in a list.
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		boolean isLowDensity = metrics.density < 1.5;

		String normalBackgroundName = "dianjin_listviewbackground.png";
		String pressedBackgroundName = "dianjin_listviewbackground_click.png";
		// Screens with density below 1.5 use the low-density images, e.g.
		// dianjin_listviewbackground.png becomes dianjin_listviewbackground_l.png.
		if (isLowDensity) {
			normalBackgroundName = normalBackgroundName.replace(".png", "_l.png");
			pressedBackgroundName = pressedBackgroundName.replace(".png", "_l.png");
		}

		Drawable backgroundDrawable = DrawableHelper.createPressedStateDrawable(activity, pressedBackgroundName, normalBackgroundName);
		itemLayout.setBackgroundDrawable(backgroundDrawable);
		return itemLayout;
	}

	/**
	 * Assembles a row: the info area on top, holding the icon, name, progress button and three
	 * text lines, and below it the detail bar. In the bar, weighted spacers alternate with the
	 * buttons so the buttons spread evenly.
	 */
	private View createItemView() {
		ViewHolder holder = new ViewHolder();
		LinearLayout itemLayout = createItemLayout();
		RelativeLayout infoContainer = createInfoContainer();

		ImageView iconView = createIconView();
		TextView nameView = createNameView();
		TextView summaryView = createSummaryView();
		TextView moneyView = createMoneyView();
		TextView earnedView = createEarnedView();
		ProgressButton progressButton = createProgressButton();

		infoContainer.addView(iconView);
		infoContainer.addView(nameView);
		infoContainer.addView(progressButton);
		infoContainer.addView(summaryView);
		infoContainer.addView(moneyView);
		infoContainer.addView(earnedView);

		itemLayout.addView(infoContainer);
		LinearLayout detailBar = createDetailBar();
		Button detailButton = createDetailButton();
		Button moreRewardButton = createMoreRewardButton();
		Button cancelButton = createCancelDownloadButton();

		detailBar.addView(createSpacerView());
		detailBar.addView(detailButton);
		detailBar.addView(createSpacerView());
		detailBar.addView(moreRewardButton);
		// This spacer follows the more-reward button and is kept in the holder, so bindViewHolder
		// can hide both together and the two remaining buttons stay evenly spaced.
		View spacerView = createSpacerView();
		detailBar.addView(spacerView);
		detailBar.addView(cancelButton);
		detailBar.addView(createSpacerView());

		itemLayout.addView(detailBar);

		// The money view is stored as operateText and the earned view as moneyText; bindViewHolder
		// writes the operate text and the reward text through exactly these fields.
		holder.infoContainer = infoContainer;
		holder.nameView = nameView;
		holder.summaryText = summaryView;
		holder.operateText = moneyView;
		holder.moneyText = earnedView;

		holder.iconView = iconView;
		holder.progressButton = progressButton;
		holder.detailButton = detailButton;
		holder.cancelButton = cancelButton;

		holder.moreRewardButton = moreRewardButton;
		holder.detailLayout = detailBar;
		holder.progressButton = progressButton;
		holder.spacerView = spacerView;

		itemLayout.setTag(holder);
		return itemLayout;
	}

	/**
	 * The info area is clickable, has id 10102 and uses this adapter as its listener, so a tap
	 * toggles the row's expansion; it has 10dp left padding and a fixed 62dp height.
	 */
	private RelativeLayout createInfoContainer() {
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		relativeLayout.setId(10102);
		relativeLayout.setClickable(true);
		relativeLayout.setPadding(DensityUtils.dipToPx(activity, 10.0F), 0, 0, 0);
		int relativeHeight = DensityUtils.dipToPx(activity, 62.0F);

		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relativeHeight));
		relativeLayout.setLayoutParams(relativeParams);
		relativeLayout.setOnClickListener(this);
		return relativeLayout;
	}

	/**
	 * Fills in the parts of a row that depend on the app: progress state, version and size,
	 * operate text, reward text, the visibility of the more-reward button and its spacer, and the
	 * progress registration.
	 */
	private void bindViewHolder(int position, ViewHolder viewHolder) {
		AppInfo appInfo = getAppInfo(position);
		viewHolder.progressButton.setStates(appInfo.getAppInstallState(), appInfo.getProgress());
		viewHolder.summaryText.setText(getVersionSizeText(appInfo));
		viewHolder.operateText.setText(appInfo.getOperate());

		// The money is cut to an int before formatting; e.g. 12.9 with unit u and name n gives
		// 12un.
		String moneyNameText = String.format("%s%s%s", (int) (appInfo.getMoney()), appInfo.getMoneyUnit(),
				appInfo.getMoneyName());

		// The earned description is appended only for an activated app (non-zero activation time)
		// that needs no registration and whose description is not empty.
		if (appInfo.getActivationTime() != 0 && !appInfo.isNeedRegister() && !TextUtils.isEmpty(appInfo.getEarnedDesc())) {
			moneyNameText = moneyNameText.concat(appInfo.getEarnedDesc());
		}

		viewHolder.moneyText.setText(moneyNameText);

		if (appInfo.isNeedRegister()) {
			viewHolder.moreRewardButton.setVisibility(View.VISIBLE);
			viewHolder.spacerView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.moreRewardButton.setVisibility(View.GONE);
			viewHolder.spacerView.setVisibility(View.GONE);
		}

		// Only a downloading app registers its progress button with DownloadReceiver under its
		// URL. Every other state unregisters the button, which also detaches a recycled button
		// from the app it showed before.
		if (appInfo.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADING) {
			DownloadReceiver.getInstance().registerView(viewHolder.progressButton, appInfo.getDownloadUrl(),
					OfferAppActivity.class.getSimpleName());
		} else {
			DownloadReceiver.getInstance().unregisterView(viewHolder.progressButton);
		}
	}

	/**
	 * An enabled button takes the current style's detail images and theme text color; a disabled
	 * button takes the disabled nine-patch background and gray text.
	 */
	private void setDetailButtonEnabled(Button button, boolean enabled) {
		button.setEnabled(enabled);
		if (enabled) {
			DrawableHelper.setButtonStateDrawablesSafe(activity, button,
					DrawableHelper.getStyleConfig(activity.getCurrentStyle()).getAppDetailClickImage(),
					DrawableHelper.getStyleConfig(activity.getCurrentStyle()).getAppDetailImage());
			button.setTextColor(DrawableHelper.getStyleConfig(activity.getCurrentStyle()).getThemeColor());
		} else {
			try {
				Drawable normalDrawable = NinePatchUtils.loadDrawable(activity,
						"dianjin_app_detail_disable.9.png");
				button.setBackgroundDrawable(normalDrawable);
				button.setTextColor(Color.rgb(146, 146, 146));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a dialog for the given app and shows it; show returns at once, so the user's choice
	 * is handled by the two listener objects, which receive this adapter and the app.
	 */
	private void showConfirmDialog(String body, final AppInfo appBean) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage(body);
		alertDialogBuilder.setPositiveButton("确定", new ConfirmClickListener(this, appBean));
		alertDialogBuilder.setNegativeButton("取消下载", new CancelClickListener(this));
		alertDialogBuilder.show();
	}

	private void startDownload(AppInfo appBean) {
		// Without a network, only a toast is shown and no action runs.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			// A not-installed app already activated through WebServiceQueue asks for confirmation
			// first, because a repeat download earns no reward; every other case acts at once.
			if (appBean.getAppInstallState() == AppConstants.AppInstallState.APP_NOT_INSTALLED
					&& WebServiceQueue.isActivated(appBean)) {
				showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", appBean);
			} else {
				downloadApp(appBean);
			}
		} else {
			Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The codes come from downloadApp: 0 starts a download, 1 starts a paused one through
	 * startDownloadNoName, 2 sends a pause, and 3 installs. Any other code does nothing.
	 */
	private void performAction(int state, AppInfo appBean) {
		switch (state) {
		case 0:
			DownloadStarter.startDownload(activity, appBean);
			break;
		case 1:
			DownloadStarter.startDownloadNoName(activity, appBean);
			break;
		case 2:
			DownloadCommands.sendPauseCommand(activity, appBean.getDownloadUrl());
			break;
		case 3:
			// Recorded before the install attempt, so it names the app even when installApk fails.
			lastDownloadAppId = appBean.getId();
			if (!AppUtil.installApk(activity, appBean.getDownloadUrl())) {
				AppListCache.handleInstallFailed(activity, appBean);
			}
			// The rows are rebound after an install attempt, whether it succeeded or failed.
			notifyDataSetChanged();
			break;
		default:
			// nothing to do
			break;
		}
	}

	/**
	 * Sends the app in the download extra, with the action set to the configured package name.
	 */
	private void sendDownloadBroadcast(AppInfo app) {
		Intent intent = new Intent();
		intent.putExtra("download", app);
		intent.setAction(AppSettings.getInstance().packageName);
		activity.sendBroadcast(intent);
	}

	final void downloadApp(AppInfo appInfo) {
		Logger.debug("download", "OfferAppAdapter中的downloadApp");
		// Installed apps and any state not listed here fall to default and do nothing.
		switch (appInfo.getAppInstallState()) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
			performAction(0, appInfo);
			break;
		case APP_DOWNLOAD_PAUSE:
			performAction(1, appInfo);
			break;
		case APP_DOWNLOADING:
			performAction(2, appInfo);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			performAction(3, appInfo);
			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Example: version 2.1 gives the version label, then 2.1, a bar, then the size as DensityUtils
	 * formats it.
	 */
	private String getVersionSizeText(AppInfo appBean) {
		return String.format("%s%s|%s", "版本", appBean.getVersion(),
				DensityUtils.formatFileSize(activity, appBean.getSize()));
	}

	/**
	 * The icon is 43 by 48 dp and vertically centered; its id 10000 is the anchor that the text
	 * views are placed to the right of.
	 */
	private ImageView createIconView() {
		ImageView iconView = new ImageView(activity);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int iconWidth = DensityUtils.dipToPx(activity, 43.0F);
		int iconHeight = DensityUtils.dipToPx(activity, 48.0F);
		iconView.setId(10000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(iconWidth,
				iconHeight));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView.setLayoutParams(params);
		return iconView;
	}

	/**
	 * The bar is 50dp tall, horizontal and vertically centered. A failed background load is
	 * printed and leaves the bar without that image.
	 */
	private LinearLayout createDetailBar() {
		LinearLayout detailBar = new LinearLayout(activity);

		try {
			detailBar.setBackgroundDrawable(NinePatchUtils.loadDrawable(activity, "dianjin_detail.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(activity, 50.0F));
		detailBar.setLayoutParams(params);
		detailBar.setOrientation(LinearLayout.HORIZONTAL);
		detailBar.setGravity(Gravity.CENTER_VERTICAL);
		detailBar.setOnClickListener(this);
		return detailBar;
	}

	private Button createDetailButton() {
		Button btn = OfferWallButtons.createButton(OfferWallButtons.ButtonType.APP_DETAIL,
				activity.getCurrentStyle());
		btn.setId(10100);
		btn.setText("软件详情");
		btn.setOnClickListener(this);
		btn.setTextColor(DrawableHelper.getStyleConfig(activity.getCurrentStyle()).getThemeColor());
		return btn;
	}

	private ProgressButton createProgressButton() {
		// The right margin is converted through the platform's static context, while the width is
		// converted through the activity.
		int right = DensityUtils.dipToPx(DianJinPlatform.sContext, 2.0F);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				DensityUtils.dipToPx(activity, 45.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
		// The button is right-aligned with id 10009, so the text views that are placed left of it
		// stop before it.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = right;
		ProgressButton button = new ProgressButton(activity, this.activity.getCurrentStyle());
		button.setLayoutParams(params);
		button.setId(10009);
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * Each spacer has weight 1, so the visible spacers take equal shares of the bar.
	 */
	private View createSpacerView() {
		View spacerView = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		spacerView.setBackgroundColor(Color.TRANSPARENT);
		params.weight = 1;
		spacerView.setLayoutParams(params);
		return spacerView;
	}

	private Button createMoreRewardButton() {
		Button button = OfferWallButtons.createButton(OfferWallButtons.ButtonType.APP_DETAIL,
				activity.getCurrentStyle());
		button.setText("更多奖励");
		button.setId(10111);
		button.setOnClickListener(this);
		button.setTextColor(DrawableHelper.getStyleConfig(activity.getCurrentStyle()).getThemeColor());
		return button;
	}

	private Button createCancelDownloadButton() {
		Button button = OfferWallButtons.createButton(OfferWallButtons.ButtonType.APP_DETAIL,
				activity.getCurrentStyle());
		button.setText("取消下载");
		button.setId(10101);
		button.setTextColor(DrawableHelper.getStyleConfig(activity.getCurrentStyle()).getThemeColor());
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * The summary line sits right of the icon, left of the progress button and below the name (id
	 * 10001); its id 10010 anchors the money line.
	 */
	private TextView createSummaryView() {
		TextView text = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.APPSUMMARY);
		text.setId(10010);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		params.addRule(RelativeLayout.LEFT_OF, 10009);
		params.addRule(RelativeLayout.BELOW, 10001);

		params.setMargins(DensityUtils.dipToPx(activity, 6.67f), DensityUtils.dipToPx(activity, 1.34f),
				DensityUtils.dipToPx(activity, 1.34f), 0);
		text.setLayoutParams(params);
		text.requestLayout();
		return text;
	}

	/**
	 * The money line is red and sits right of the icon and below the summary; its id 10021 anchors
	 * the earned text.
	 */
	private TextView createMoneyView() {
		TextView text = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.APPSUMMARY);
		text.setId(10021);
		text.setTextColor(Color.parseColor("#e3201e"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		params.addRule(RelativeLayout.BELOW, 10010);
		params.setMargins(DensityUtils.dipToPx(activity, 6.67f), 0, DensityUtils.dipToPx(activity, 1.34f),
				0);
		text.setLayoutParams(params);
		text.requestLayout();
		return text;
	}

	/**
	 * The earned text follows the money line on the same top edge and stops left of the progress
	 * button; it needs no id of its own, since no view is placed relative to it.
	 */
	private TextView createEarnedView() {
		TextView text = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.APPSUMMARY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.RIGHT_OF, 10021);
		params.addRule(RelativeLayout.LEFT_OF, 10009);
		params.addRule(RelativeLayout.ALIGN_TOP, 10021);
		text.setLayoutParams(params);
		return text;
	}

	private TextView createNameView() {
		TextView nameView = OfferWallTextViews.createTextView(OfferWallTextViews.TextViewType.OFFERWALL_ITEM_APPNAME);
		nameView.setId(10001);
		// The cast relies on the text view factory having already set RelativeLayout params; they
		// are reused with one rule added.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
		params.addRule(RelativeLayout.RIGHT_OF, 10000);
		nameView.setLayoutParams(params);
		return nameView;
	}

	/**
	 * Expects a stored download record for the URL. It marks that record not installed with zero
	 * progress, removes it and saves the record list.
	 */
	private void resetDownloadRecord(String url) {
		AppInfo appInfo = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		appInfo.setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
		appInfo.setProgress(0f);
		DownloadListDataManager.getInstance().removeDownloadBean(appInfo);
		DownloadListDataManager.getInstance().save();
	}

	/**
	 * A paused or running download gets a delete command. A finished but uninstalled one has its
	 * file and record removed. Any other state deletes the file and refreshes.
	 */
	private void cancelDownload(AppInfo appBean) {
		switch (appBean.getAppInstallState()) {
		case APP_DOWNLOAD_PAUSE:
		case APP_DOWNLOADING:
			DownloadCommands.sendDeleteCommand(activity, appBean.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			DownloadController.deleteDownloadFile(activity, appBean.getDownloadUrl());
			resetDownloadRecord(appBean.getDownloadUrl());

			// The list's own AppInfo is reset as well, so the row shows the not-installed state
			// right away.
			appBean.setProgress(0);
			appBean.setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
			notifyDataSetChanged();
			// The download broadcast is sent only when DownloadStarter reports no download
			// running; otherwise the method returns without sending it.
			if (DownloadStarter.isDownloading == false) {
				sendDownloadBroadcast(appBean);
			} else {
				return;
			}

			break;
		default:
			DownloadController.deleteDownloadFile(activity, appBean.getDownloadUrl());
			notifyDataSetChanged();
		}
	}

	private void openDetail(AppInfo appBean) {
		Intent intent = new Intent(activity, DetailActivity.class);
		// The style is passed as its enum ordinal, and the orientation goes under the key
		// oriention as written.
		intent.putExtra("style", activity.getCurrentStyle().ordinal());
		intent.putExtra("detail", appBean);
		intent.putExtra("oriention", orientation);
		activity.startActivity(intent);
	}

}
