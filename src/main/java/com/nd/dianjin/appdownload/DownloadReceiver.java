/*
 * Receives download status broadcasts, updates the matching download records and shared counters,
 * and refreshes the views registered with it. One shared instance keeps a list of observed views,
 * each tagged on registration with a DownloadViewTag that holds a url and a title. handleIntent
 * reads the broadcast's type code and url and routes to one onTask handler. The handlers change
 * the AppInfo state and progress held by DownloadListDataManager, the static isDownloading and
 * currentDownloadUrl fields, and downloadNotFinishAppNum. They then either push a progress value
 * to views showing that url or redraw every observed view by its type.
 */
package com.nd.dianjin.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.other.AppUtil;
import com.nd.dianjin.other.DownloadCommands;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.DownloadListDataManager;
import com.nd.dianjin.other.DownloadStarter;
import com.nd.dianjin.other.DownloadViewTag;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.ui.widget.CustomProgressBar;
import com.nd.dianjin.ui.widget.DetailActionBar;
import com.nd.dianjin.ui.widget.ShowMenuLayout;
import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.ArrayList;

/**
 * 下载信息广播接收器
 * 
 */
public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Single shared instance; the constructor is private, so other code reaches it through the
	 * synchronized getInstance.
	 */
	private static DownloadReceiver instance;

	public static synchronized DownloadReceiver getInstance() {
		if (null == instance) {
			instance = new DownloadReceiver();
		}
		return instance;
	}

	private DownloadReceiver() {
	}

	/**
	 * Replaced on each onReceive, so every handler uses the context of the most recent broadcast
	 * for cache reloads, toasts and installs.
	 */
	private Context	context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		handleIntent(context, intent);
	}

	/**
	 * Views the handlers refresh; the update loops cast each view's tag to DownloadViewTag without
	 * checking.
	 */
	private ArrayList<View> observedViews = new ArrayList<View>();

	/**
	 * A null view throws NullPointerException. Registering a view already in the list leaves its
	 * tag alone; otherwise any existing tag is replaced, and the url is set only when non-empty.
	 */
	public void registerView(View v, String url, String title) {
		if (null == v) {
			throw new NullPointerException("view is " + v);
		}

		if (!observedViews.contains(v)) {
			DownloadViewTag tag = new DownloadViewTag();
			if (!TextUtils.isEmpty(url)) {
				tag.setUrl(url);
			}
			tag.setTitle(title);
			v.setTag(tag);
			observedViews.add(v);
		}
		Logger.debug("registerView", "mObseverViews.size()" + observedViews.size());
	}

	/**
	 * Views whose tag has no title are removed along with exact title matches. They are collected
	 * first and removed after the loop, because removing from an ArrayList during a for-each loop
	 * throws ConcurrentModificationException.
	 */
	public void unregisterViewsByTitle(String title) {
		ArrayList<View> removedList = new ArrayList<View>();
		for (View view : observedViews) {
			DownloadViewTag tag = (DownloadViewTag) view.getTag();
			String viewTitle = tag.getTitle();

			if (viewTitle == null || viewTitle.equals(title)) {
				removedList.add(view);
			}
		}
		observedViews.removeAll(removedList);
	}

	private void refreshViews() {
		for (View v : observedViews) {
			// ExpandableListView is a ListView subclass, so it must be tested before the ListView
			// branch.
			if (v instanceof ExpandableListView) {
				android.widget.BaseExpandableListAdapter adapter = (android.widget.BaseExpandableListAdapter) ((ExpandableListView) v)
						.getExpandableListAdapter();
				if (null != adapter)
					adapter.notifyDataSetChanged();
			} else if (v instanceof ListView) {
				if (v instanceof XListView) {
					((XListView) v).setPullRefreshEnable(!DownloadStarter.isDownloading);
				}
				ListAdapter adapter = ((ListView) v).getAdapter();
				if (adapter != null) {
					// A ListView with headers or footers wraps its adapter in a
					// HeaderViewListAdapter, so the wrapped adapter is the one notified; either
					// adapter must be a BaseAdapter for the cast.
					if (adapter instanceof HeaderViewListAdapter) {
						((BaseAdapter) ((HeaderViewListAdapter) adapter)
								.getWrappedAdapter()).notifyDataSetChanged();
					} else {
						((BaseAdapter) adapter).notifyDataSetChanged();
					}
				}

			} else if (v instanceof DetailActionBar) {
				// Reloading before the lookup makes the bean reflect the latest saved state.
				AppListCache.load(context);
				DownloadViewTag tag = (DownloadViewTag) v.getTag();
				AppInfo bean = AppListCache.findByUrl(tag.getUrl());
				if (bean != null) {
					((DetailActionBar) v).updateDownloadInfo(bean);
				}
			} else if (v instanceof BannerView) {
				BannerView banner = (BannerView) v;
				AppListCache.load(context);
				DownloadViewTag tag = (DownloadViewTag) v.getTag();
				AppInfo bean = AppListCache.findByUrl(tag.getUrl());
				if (bean != null) {
					banner.setupDownloadInfo(bean);
				}
			} else if (v instanceof TextView) {
				// A TextView serves as the unfinished-download count badge and is hidden at zero
				// or below.
				if (DownloadListDataManager.getInstance().downloadNotFinishAppNum <= 0) {
					v.setVisibility(View.GONE);
				} else {
					v.setVisibility(View.VISIBLE);
					((TextView) v).setText(String.valueOf(DownloadListDataManager
							.getInstance().downloadNotFinishAppNum));
				}
			} else if (v instanceof ShowMenuLayout) {
				// This badge is hidden only at exactly zero, unlike the TextView case.
				if (DownloadListDataManager.getInstance().downloadNotFinishAppNum == 0)
					((ShowMenuLayout) v).hideBadge();
				else {
					((ShowMenuLayout) v).showBadge();
					((ShowMenuLayout) v).setText(((Integer) DownloadListDataManager.
							getInstance().downloadNotFinishAppNum).
							toString());
				}
			}
		}
	}

	public void unregisterView(View v) {
		observedViews.remove(v);
	}

	/**
	 * Only progress-capable views whose tag url equals the download url get the value. Lists and
	 * badges are left alone, so progress ticks avoid a full refreshViews.
	 */
	private void updateProgressViews(String url, float progress) {
		for (View v : observedViews) {
			DownloadViewTag tag = (DownloadViewTag) v.getTag();
			String downloadViewUrl = tag.getUrl();


			if (v instanceof DownloadBar) {
				if (downloadViewUrl.equals(url)) {
					((DownloadBar) v).setProgress(progress);
				}
			} else if (v instanceof CustomProgressBar) {
				if (downloadViewUrl.equals(url)) {
					((CustomProgressBar) v).setProgress(progress);

				}
			} else if (v instanceof DetailActionBar) {
				if (downloadViewUrl.equals(url)) {
					((DetailActionBar) v).setProgress(progress);
				}
			} else if (v instanceof ProgressButton) {
				if (downloadViewUrl.equals(url)) {
					((ProgressButton) v).setProgress(progress);
				}
			}
		}
	}

	/**
	 * The unfinished count goes up even for waiting tasks or urls missing from AppListCache; the
	 * bean state and isDownloading change only for a found, non-waiting task.
	 */
	public void onTaskAdded(String url, boolean isWaiting) {
		Logger.debug("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
		DownloadCommands.currentDownloadUrl = url;
		AppInfo bean = AppListCache.findByUrl(url);
		if (bean != null && !isWaiting) {
			bean.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOADING);
			DownloadStarter.isDownloading = true;
			DownloadListDataManager.getInstance().addDownloadBean(bean);
		} else {
			Logger.warn("DownloadReceiver",
					"bean is null while onTaskAdded called."
							+ "And the url is:" + url);
		}
		DownloadListDataManager.getInstance().downloadNotFinishAppNum++;
		refreshViews();
	}

	public void onTaskFinished(String url, long size) {
		DownloadCommands.currentDownloadUrl = "";
		AppInfo bean = DownloadListDataManager.getInstance()
														.getDownloadBeanByUrl(url);
		// The state check means a repeated finish for an already finished bean does nothing, so
		// the count is not decremented twice and the install is not started again.
		if (bean != null && bean.getAppInstallState() != AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
			bean.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			bean.setProgress(100);
			DownloadListDataManager.getInstance().save();
			DownloadStarter.isDownloading = false;
			DownloadListDataManager.getInstance().downloadNotFinishAppNum--;
			refreshViews();
			AppUtil.installApk(context, url);
		}
	}

	/**
	 * The progress string is parsed as a float; a null string makes Float.parseFloat throw
	 * NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	public void onTaskProgress(String url, String progress) {
		DownloadCommands.currentDownloadUrl = url;
		AppInfo bean = DownloadListDataManager
																.getInstance()
																.getDownloadBeanByUrl(url);
		if (bean != null) {
			bean.setProgress(Float.parseFloat(progress));
		}
		updateProgressViews(url, Float.parseFloat(progress));
	}

	public void onTaskPaused(String url, String progress) {
		DownloadStarter.isDownloading = false;
		DownloadCommands.currentDownloadUrl = "";
		Logger.debug("isDownLoading", "onTaskPause方法中被设为false   真实值为"
				+ DownloadStarter.isDownloading);
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			bean.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOAD_PAUSE);
			bean.setProgress(Float.parseFloat(progress));
		}
		// Saved and reloaded even when no bean matches the url.
		DownloadListDataManager.getInstance().save();
		AppListCache.load(context);
		refreshViews();
	}

	/**
	 * isWaiting is not used here; a resume always sets isDownloading.
	 */
	public void onTaskResumed(String url, boolean isWaiting) {
		DownloadStarter.isDownloading = true;
		DownloadCommands.currentDownloadUrl = url;
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		if (bean != null) {
			bean.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOADING);
			AppListCache.load(context);

		}
		refreshViews();
	}

	public void onTaskError(String url, int errorCode) {
		// 存储空间满
		if (errorCode == 1) {
			Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
		}
	}

	public void onTaskDeleted(String url) {
		AppInfo bean = DownloadListDataManager.getInstance().getDownloadBeanByUrl(url);
		// Computed before the state reset below, which would lose it. Finished downloads were
		// already decremented on finish, so the count drops only for unfinished ones.
		boolean finished = bean != null && bean.getAppInstallState() == AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL;
		if (bean != null) {
			bean.setAppInstallState(AppConstants.AppInstallState.APP_NOT_INSTALLED);
			bean.setProgress(0);
			DownloadListDataManager.getInstance()
					.removeDownloadBean(bean);
			DownloadListDataManager.getInstance().save();
		}
		// isDownloading is cleared only when the deleted task is the one currently tracked.
		if (DownloadCommands.currentDownloadUrl.equals(url)) {
			DownloadStarter.isDownloading = false;
			Logger.debug("isDownLoading", "onTaskDelete方法中被设为false   真实值为"
					+ DownloadStarter.isDownloading);
		}
		AppListCache.load(context);
		if (!finished)
			DownloadListDataManager.getInstance().downloadNotFinishAppNum--;
		refreshViews();
	}

	public void onTaskCompleted(String url) {
		DownloadStarter.isDownloading = false;
		DownloadCommands.currentDownloadUrl = "";
		AppInfo bean = DownloadListDataManager
																.getInstance()
																.getDownloadBeanByUrl(url);

		if (bean != null) {
			bean.setAppInstallState(AppConstants.AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			bean.setProgress(100);
		}
		// Decremented whether or not a bean was found, unlike onTaskFinished.
		DownloadListDataManager.getInstance().downloadNotFinishAppNum--;
		DownloadListDataManager.getInstance().save();
		AppUtil.installApk(context, url);
		refreshViews();
	}

	private void handleIntent(Context context, Intent intent) {
		// Only broadcasts whose action equals the configured downloadReceiver action are handled.
		if (intent != null
				&& intent.getAction().equals(
						AppSettings.getInstance().downloadReceiver)) {
			String url = intent.getStringExtra("file_url");
			if (!TextUtils.isEmpty(url)) {
				// Types: 6 added, 0 progress, 3 paused, 5 resumed, 1 finished, 99 error, 4
				// deleted; any other value is ignored.
				int types = intent.getIntExtra("type", -1);

				switch (types) {
				case 6: {
					boolean isWaiting = intent
							.getBooleanExtra(
									"is_waiting",
									false);
					onTaskAdded(url, isWaiting);
				}
					break;
				case 0: {
					String progress = intent
							.getStringExtra("progress_progress");
					onTaskProgress(url, progress);
				}
					break;
				case 3: {
					String progress = intent
							.getStringExtra("progress_progress");
					onTaskPaused(url, progress);

				}
					break;
				case 5: {
					boolean isWaiting = intent
							.getBooleanExtra(
									"is_waiting",
									false);
					onTaskResumed(url, isWaiting);
				}
					break;
				case 1: {
					long filesize = intent.getLongExtra(
							"file_size", 0);
					onTaskFinished(url, filesize);
				}
					break;
				case 99: {
					// A missing error_code defaults to 3 and goes to onTaskError; code 4 is
					// treated as a completed download; the warning is logged in both cases.
					int errorCode = intent
							.getIntExtra(
									"error_code",
									3);
					if (errorCode == 4) {
						onTaskCompleted(url);
					} else {
						onTaskError(url, errorCode);
					}
					Logger.warn("DownloadReceiver", "Types is ERROR CODE is:"
							+ errorCode);
				}
					break;
				case 4: {
					onTaskDeleted(url);
				}
					break;
				default:
					break;
				}
			} else {
				Logger.warn("DownloadReceiver", "url is null while hanldeIntent.");
			}
		}
	}
}
