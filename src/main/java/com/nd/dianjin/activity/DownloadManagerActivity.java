/*
 * Screen that lists downloading and downloaded entries from DownloadListDataManager in an
 * ExpandableListView, under a themed title bar with back and edit buttons. onCreate reads the
 * style and orientation from the intent, builds the layout and registers the list with the shared
 * DownloadReceiver under this class's simple name. onDestroy unregisters by that same name. The
 * created flag makes onResume skip the first resume after creation and post an ExpandRefreshTask
 * on each later one.
 */
package com.nd.dianjin.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.BackButtonClickListener;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DownloadListAdapter;
import com.nd.dianjin.other.DownloadListDataManager;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.EditClickListener;
import com.nd.dianjin.other.ExpandRefreshTask;
import com.nd.dianjin.other.GroupClickListener;
import com.nd.dianjin.other.OfferWallButtons;
import com.nd.dianjin.other.OfferWallButtons.ButtonType;
import com.nd.dianjin.other.OfferWallTextViews;
import com.nd.dianjin.other.OfferWallTextViews.TextViewType;
import com.nd.dianjin.other.OfferWallTheme;

public class DownloadManagerActivity extends BaseActivity {

	private ExpandableListView listView;
	private DianJinPlatform.OfferWallStyle style;
	private DownloadListAdapter adapter;
	/**
	 * True only between onCreate and the next onResume, so the refresh runs on resumes after a
	 * pause but not on the one that follows creation.
	 */
	private boolean created = false;

	/**
	 * Static accessor that gives outside code holding the activity its list adapter.
	 */
	public static DownloadListAdapter getAdapter(DownloadManagerActivity a) {
		return a.adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(getIntent().getIntExtra("style", 0));
		// The extra key is spelled oriention; a missing extra gives 0, which selects landscape.
		setOrientation(getIntent().getIntExtra("oriention", 0));

		createMainLayout();

		// The registration key is the simple class name, and onDestroy must use the same string to
		// remove it.
		DownloadReceiver.getInstance().registerView(listView, null,
				DownloadManagerActivity.class.getSimpleName());

		listView.setOnGroupClickListener(new GroupClickListener(this));

		created = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!created) {
			// A Handler made here binds to the main thread's looper, so the refresh runs after
			// onResume returns rather than inside it.
			Handler handler = new Handler();
			final ExpandRefreshTask expandInnerTask = new ExpandRefreshTask(
					DownloadManagerActivity.this);
			handler.post(expandInnerTask);
		}
		// Reset after every resume, so only the first resume after onCreate is skipped.
		created = false;
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, with the same title used at registration.
		DownloadReceiver.getInstance().unregisterViewsByTitle(
				DownloadManagerActivity.class.getSimpleName());
		super.onDestroy();
	}

	private void createMainLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createTitleBar());
		layout.setBackgroundColor(Color.WHITE);
		createListView();
		layout.addView(listView);
		setContentView(layout);
	}

	private void setStyle(int index) {
		// The index must be a valid OfferWallStyle ordinal; the default 0 picks the first
		// constant.
		style = DianJinPlatform.OfferWallStyle.values()[index];
	}

	private RelativeLayout createTitleBar() {
		RelativeLayout layout = new RelativeLayout(this);
		int titleHeight = DensityUtils.dipToPx(this, 50);
		LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, titleHeight);
		layout.setLayoutParams(hintParams);
		layout.setBackgroundDrawable(getTitleBackground(style));
		addBackButton(layout);
		addEditButton(layout);
		addTitle(layout);

		return layout;
	}

	private Drawable getTitleBackground(DianJinPlatform.OfferWallStyle style) {
		OfferWallTheme helper = DrawableHelper.getStyleConfig(style);
		return DrawableHelper.loadDrawable(this, helper.getNavbarImage());
	}

	private void addBackButton(RelativeLayout layout) {
		Button backButton = OfferWallButtons.createButton(ButtonType.BACK,
				style);
		backButton.setOnClickListener(new BackButtonClickListener(this));
		layout.addView(backButton);
	}

	private void addTitle(RelativeLayout layout) {
		TextView title = OfferWallTextViews
				.createTextView(TextViewType.TITLE);
		title.setText("下载管理");
		layout.addView(title);
	}

	private void addEditButton(RelativeLayout layout) {
		OfferWallTheme theme = DrawableHelper.getStyleConfig(style);
		Button editButton = OfferWallButtons.createButton(
				ButtonType.DOWNLOAD_EDIT, style);
		DrawableHelper.setButtonStateDrawablesSafe(this, editButton,
				theme.getActionButtonClickImage(),
				theme.getActionButtonImage());
		editButton.setOnClickListener(new EditClickListener(this,
				editButton));
		layout.addView(editButton);
	}

	private void createListView() {
		listView = new ExpandableListView(this);
		// A null group indicator hides the expand arrows, and a transparent child divider removes
		// the lines between entries.
		listView.setGroupIndicator(null);
		listView.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is built from the manager's downloading and downloaded lists plus the
		// current style.
		adapter = new DownloadListAdapter(this,
				DownloadListDataManager.getInstance().getDownloadingList(),
				DownloadListDataManager.getInstance().getDownloadedList(), style);
		listView.setAdapter(adapter);
		// Every group is expanded up front, so all entries show without a tap.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	private void setOrientation(int oriention) {
		// 0 selects landscape, 1 portrait, and any other value follows the sensor.
		if (oriention == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (oriention == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
