/*
 * Feeds a ListView of AdBody app entries, binding each entry to an AppItemView. Each item's
 * pendingState drives its action button: 1 shows downloading, 2 install, 4 open with a check mark,
 * and any other value download. The constructor registers the adapter with ListenerRegistry and
 * posts a first pass that marks items as installed, downloaded or downloading. Download,
 * completion and install events arrive through the AppStateListener methods, which post to
 * mainHandler before they update items and call notifyDataSetChanged. Missing icons are fetched
 * once per URL in the background and set on whichever row currently carries the item's advertId as
 * its tag.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.lw.adk.download.DownloadRegistry;
import cn.com.lw.adk.download.DownloadTask;
import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.adk.c.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadAdapter extends BaseAdapter implements AppStateListener {

	ListView listView;
	List items;
	Context context;
	private int listenerId = 0;
	private Handler mainHandler = new Handler();
	/**
	 * Refers to the most recently constructed adapter.
	 */
	public static DownloadAdapter instance = null;

	/**
	 * 缓存正在下载图标
	 */
	ArrayList pendingIcons = new ArrayList();

	public DownloadAdapter(Context context, List datas, int profileId,
			ListView listView, int listenerId) {

		this.context = context;
		this.listenerId = listenerId;

		this.items = datas;

		// Called with the context before the posted refresh runs. That refresh's checkLocalApk
		// uses the no-argument getInstance and skips its check when that returns null.
		DownloadRegistry.getInstance(context);

		// Posted rather than run inline, so the installed-package scan runs when the handler's
		// looper next processes messages, after the constructor has finished.
		scheduleRefresh();

		this.listView = listView;

		ListenerRegistry.register(this);

		instance = this;
	}

	/**
	 * Reads the advert id from the name of the task file's parent directory: a path ending in
	 * "/123/app.apk" gives 123. A non-numeric name, or a path too short to have a parent segment,
	 * is caught and yields -1.
	 */
	private int getAdvertId(DownloadTask task) {
		String path = task.getFile().getAbsolutePath();
		String[] paths = path.split("/");
		int advertId = -1;
		try {
			advertId = Integer.valueOf(paths[paths.length - 2]);
		} catch (Exception e) {
		}
		return advertId;
	}

	private void scheduleRefresh() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				checkInstalled(items);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Uses the same pendingState mapping as getView. State 4 launches the installed package, and 2
	 * installs the downloaded file. Any other state starts a download, marks the item as
	 * downloading, reports status 3 for it and notifies the other listeners.
	 */
	private void onItemClick(final int position) {

		AdBody body = (AdBody) items.get(position);
		if (body.pendingState == 4) {
			AppUtils.launchApp(context, body.apkPackage);
		} else if (body.pendingState == 2) {
			File file = AppUtils
					.getDownloadFile(context, AppUtils.getFileName(body),
							body.advertId, body.mode);
			AppUtils.installApk(context, file.getPath(), body.apkPackage);
		} else {
			NetworkHelper.startDownload(context, body);
			body.downloading = true;
			notifyDataSetChanged();
			AppUtils.updateStatus(AppUtils.getCooId(context),
					body.advertId, 3, true, body.mode);
			ListenerRegistry.notifyDownloadStarted(body);
		}
	}

	DownloadListener loadCallback;

	/**
	 * The thread only builds the task and hands it to NetworkHelper.download, with the given
	 * handler passed to the DownloadListener. The target name is the last URL segment plus .dat,
	 * the same name getView looks for. The task tag is the advertId.
	 */
	private void loadIconAsync(final AdBody body, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					String filePath = body.iconUrl.substring(body.iconUrl
							.lastIndexOf("/") + 1);
					String fileName = filePath + ".dat";
					DownloadTask task = new DownloadTask(body.iconUrl,
							AppUtils.getDownloadFile(context, fileName,
									body.advertId, body.mode),
							0);
					task.setTag(Integer.valueOf(body.advertId));
					loadCallback = new DownloadListener(context, body, handler);
					NetworkHelper.download(context, task, loadCallback);
				}
			}
		}).start();
	}

	/**
	 * Only sets flags to true and never clears them here; it also leaves pendingState unchanged.
	 * Each item's apkPackage is compared against every installed package name.
	 */
	private void checkInstalled(List items) {
		List packs = context.getPackageManager().getInstalledPackages(0);

		for (Iterator it = items.iterator(); it.hasNext();) {
			AdBody body = (AdBody) it.next();
			checkLocalApk(body);
			checkFileExists(body);

			for (Iterator it1 = packs.iterator(); it1.hasNext();) {
				PackageInfo i = (PackageInfo) it1.next();
				if (body.apkPackage.equals(i.packageName)) {
					body.installed = true;
				}
			}
		}
	}

	private void checkLocalApk(AdBody body) {
		DownloadRegistry cache = DownloadRegistry.getInstance();
		if (cache != null) {
			List taskList = cache.getTasks();
			for (Iterator it = taskList.iterator(); it.hasNext();) {
				DownloadTask task = (DownloadTask) it.next();
				// Considers only type-2 tasks whose file path ends in apk; the advert id comes
				// from the file's parent directory.
				if (task.getType() == 2
						&& task.getFile().getAbsolutePath().endsWith("apk")) {

					int advertId = getAdvertId(task);
					if (body.advertId == advertId) {
						body.downloading = true;
					}
				}
			}
		}
	}

	private void checkFileExists(AdBody body) {
		File file = AppUtils.getDownloadFile(context,
				AppUtils.getFileName(body), body.advertId, body.mode);
		if (file != null && file.exists()) {
			body.downloaded = true;
		}
	}

	@Override
	public void onDownloadStarted(final AdBody body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Items match on both advertId and mode. Only the first match is updated, and then
				// the loop stops; the other two callbacks work the same way.
				for (Iterator it = items.iterator(); it.hasNext();) {
					AdBody i = (AdBody) it.next();
					if (body.advertId == i.advertId && body.mode == i.mode) {
						i.pendingState = 1;
						notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	/**
	 * A linear scan over URLs that are already queued for an icon download; an empty list returns
	 * false at once.
	 */
	public boolean hasPendingIcon(String url) {
		if (pendingIcons.size() > 0) {
			for (int index = 0; index < pendingIcons.size(); index++) {
				if (url.equals(pendingIcons.get(index))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getId() {
		return this.listenerId;
	}

	@Override
	public void onDownloaded(final AdBody body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Iterator it = items.iterator(); it.hasNext();) {
					AdBody i = (AdBody) it.next();
					if (body.advertId == i.advertId && body.mode == i.mode) {
						i.pendingState = 2;
						notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	@Override
	public void onInstalled(final AdBody body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Iterator it = items.iterator(); it.hasNext();) {
					AdBody i = (AdBody) it.next();
					if (body.advertId == i.advertId && body.mode == i.mode) {
						i.pendingState = 4;
						notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppItemView itemView;
		// A null convertView gets a fresh row with a pressed/enabled background. Recycled views
		// are reused as they are and fully rebound below.
		if (convertView == null) {
			itemView = new AppItemView(context);
			StateListDrawable normal = new StateListDrawable();
			normal.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(0xffd6e9c3));
			normal.addState(new int[] { android.R.attr.state_enabled },
					new ColorDrawable(0xffffffff));
			itemView.setBackgroundDrawable(normal);
		} else {
			itemView = (AppItemView) convertView;
		}

		final AdBody body = (AdBody) items.get(position);

		int advertId = body.advertId;
		itemView.setPosition(advertId);
		// The icon handler later passes this advertId tag to findViewWithTag. That finds the row
		// showing this item at that moment, since a recycled row may have moved on to another
		// item.
		itemView.setTag(advertId);

		itemView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));

		String filePath = body.iconUrl.substring(body.iconUrl.lastIndexOf("/") + 1);
		String fileName = filePath + ".dat";
		// The icon path is external storage, then getDirByType(mode) plus advertId, then the last
		// URL segment with .dat appended.
		String folder = AppUtils.getDirByType(body.mode) + advertId;

		File file = new File(Environment.getExternalStorageDirectory(), folder
				+ "/" + fileName);

		if (file.exists()) {
			Drawable drawable = BitmapLoader
					.loadDrawable(context, file.getAbsolutePath());
			if (drawable != null) {
				itemView.setIcon(drawable);
			}
		} else {
			itemView.setIcon(BitmapDrawables.getDrawable(context, 16));

			// Keyed by body.url, so each URL queues at most one icon download while it remains in
			// pendingIcons.
			if (!hasPendingIcon(body.url)) {
				pendingIcons.add(body.url);
				loadIconAsync(body, new Handler() {
					private AppItemView boundView = itemView;

					@Override
					public void handleMessage(Message msg) {
						Bundle b = msg.getData();
						// Expects the message data to carry an int "tag" and a "filePath". Any
						// exception during the lookup or the load is swallowed, which leaves the
						// placeholder icon in place.
						int tag = b.getInt("tag");
						try {
							AppItemView rowView = (AppItemView) listView
									.findViewWithTag(tag);
							String filePath = b.getString("filePath");
							File _file = new File(filePath);
							if (_file.exists()) {
								Drawable drawable = BitmapLoader.loadDrawable(context,
										_file.getAbsolutePath());
								if (drawable != null) {
									if (rowView != null) {
										rowView.setIcon(drawable);
									}
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}

		itemView.setTitle(body.apkName);
		itemView.setRating(body.starCount);
		itemView.setDescription(body.title);
		itemView.setDownloadCount(body.downloadCount);
		itemView.setSize(body.appSize);
		itemView.setBadge(body.label);

		// Cleared first because a recycled row may still show the check mark from a previous item.
		itemView.setChecked(false);
		if (body.pendingState == 4) {
			itemView.setChecked(true);
			itemView.showOpen();
		} else if (body.pendingState == 2) {
			itemView.showInstall();
		} else if (body.pendingState == 1) {
			itemView.showDownloading();
		} else {
			itemView.showDownload();
		}

		// Each bind creates a new listener that captures this position, replacing the one from the
		// view's earlier use.
		itemView.setOnActionClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		return itemView;
	}

}
