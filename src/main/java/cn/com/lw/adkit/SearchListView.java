/*
 * Shows keyword search results as a paged list. setKeyword resets the state and posts page 0, and
 * SearchStartRunnable then starts a SearchThread. That thread calls onSearchResult on its own
 * thread, which ignores replies for an older keyword, stores the total and filters the batch.
 * filterAndShow skips ads already displayed, tags each ad's status, puts installed apps last, and
 * posts SearchUpdateRunnable to append the batch to displayed, the adapter's list.
 * LoadMoreListView asks for more pages through loadPage, getLoadedCount and getTotalCount.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchListView extends LinearLayout implements
		AdapterView.OnItemClickListener, PagedSource {
	FrameLayout loadingView;
	LoadMoreListView listView;
	/**
	 * Latest filtered batch; filterAndShow replaces the whole list object, and
	 * SearchUpdateRunnable reads the field when it runs.
	 */
	List results = new ArrayList();
	/**
	 * Backing list of the adapter; cleared on each new keyword and appended to by
	 * SearchUpdateRunnable.
	 */
	List displayed = new ArrayList();
	/**
	 * Compared with each reply's query so that replies for an older keyword are dropped.
	 */
	String keyword;
	/**
	 * The server's appCount from the latest successful reply; set back to 0 when a new keyword is
	 * set.
	 */
	private int totalCount;
	private Handler handler = new Handler();
	private boolean firstLoad = true;
	/**
	 * The constructor overwrites this default; type 9 gets adTag 5 and its own message for error
	 * code -2.
	 */
	int type = 9;
	Context context;
	/**
	 * Told when the reply for page 0 arrives, which lets SearchPanel accept another search.
	 */
	private FinishCallback callback;

	public SearchListView(Context context, FinishCallback callback, int type) {
		super(context);
		this.totalCount = 0;
		this.context = context;
		this.type = type;
		this.callback = callback;
		loadingView = new FrameLayout(context);
		ProgressBar progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameLayout.gravity = Gravity.CENTER;
		loadingView.addView(progressBar, frameLayout);
		loadingView.setVisibility(GONE);
		LayoutParams loadingLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		loadingLayout.gravity = Gravity.CENTER;
		addView(loadingView, loadingLayout);
		// The list is given 6 as its type, whatever this view's own type is.
		listView = new LoadMoreListView(context, this, 6);
		listView.addFooter();
		// Adapter tag by type: 9 gives 5, 13 gives 6, and any other type gives 0.
		int adTag = 0;
		if (this.type == 9) {
			adTag = 5;
		} else if (this.type == 13) {
			adTag = 6;
		}
		DownloadAdapter adapter = new DownloadAdapter(context, this.displayed,
				2, listView, adTag);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(0);
		ColorDrawable drawable = new ColorDrawable(0xffc6c8c9);
		listView.setDivider(drawable);
		listView.setDividerHeight(1);
		this.addView(listView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	private List sortInstalledLast(List results) {
		List installedApps = new ArrayList();
		List toDownload = new ArrayList();
		List list = this.context.getPackageManager().getInstalledPackages(0);
		for (Iterator iterator = results.iterator(); iterator.hasNext();) {
			AdBody adBody = (AdBody) iterator.next();
			if (isInstalled(adBody, list)) {
				adBody.installed = true;
				installedApps.add(adBody);
			} else {
				toDownload.add(adBody);
			}
		}
		toDownload.addAll(installedApps);
		return toDownload;
	}

	private boolean containsApp(AdBody addBody, List list) {
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			AdBody adBody = (AdBody) iterator.next();
			if (addBody.advertId == adBody.advertId) {
				return true;
			}
		}
		return false;
	}

	private boolean isInstalled(AdBody adb, List list) {
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			PackageInfo packageInfo = (PackageInfo) iterator.next();
			if (adb.apkPackage.equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	public void loadPage(int page) {
		handler.post(new SearchStartRunnable(this, page));
	}

	/**
	 * Synchronized with onSearchResult, so the keyword swap and the clearing of the lists cannot
	 * interleave with the check of a reply.
	 */
	protected synchronized void setKeyword(String query) {
		this.keyword = query;
		// loadPage only posts, so when this runs on the handler's thread, the lists are cleared
		// before the search thread starts.
		this.loadPage(0);
		loadingView.setVisibility(View.VISIBLE);
		totalCount = 0;
		results.clear();
		displayed.clear();
	}

	/**
	 * Runs on the SearchThread; only the posted runnable touches the views.
	 */
	public void filterAndShow(AdBody[] apps) {
		results.clear();
		List list = AppUtils.getInstalledPackages(context);
		for (AdBody app : apps) {
			if (!containsApp(app, displayed)) {
				app.pendingState = AppUtils.getAppStatus(context, app, list);
				results.add(app);
			}
		}
		results = sortInstalledLast(results);
		handler.post(new SearchUpdateRunnable(this));
	}

	public synchronized void onSearchResult(AdBody[] apps, int appCount,
			String query, int page, int errorCode) {
		// Drops replies whose query differs from the current keyword; such replies do not reach
		// the callback either.
		if (!keyword.equals(query)) {
			return;
		}
		// The callback fires on page 0 even when the reply is an error, so the panel's searching
		// flag is always released.
		if (page == 0) {
			callback.onFinished();
		}
		// Null apps mean failure; totalCount keeps its previous value in that case.
		if (apps == null) {
			handler.post(new SearchErrorRunnable(this, errorCode));
		} else {
			totalCount = appCount;
			filterAndShow(apps);
		}
	}

	/**
	 * Counts only the items already appended to displayed, not the batch still pending.
	 */
	@Override
	public int getLoadedCount() {
		return displayed.size();
	}

	public void showSearchError(int errorCode) {
		loadingView.setVisibility(View.GONE);
		if (listView != null) {
			listView.resetFooter();
		}
		String error = "搜索列表未加载成功！";
		// Only type 9 with error code -2 gets the second message; every other case shows the
		// default text.
		if (this.type == 9) {
			if (errorCode == -2) {
				error = "未搜索到相关产品！";
			}
		}
		Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public int getTotalCount() {
		return this.totalCount;
	}

	/**
	 * Same flow as the app list: the null check skips rows that give no AdBody, then the detail
	 * activity opens and the click is reported with code 2, for example "15,2;" for advertId 15.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AdBody adBody = (AdBody) parent.getAdapter().getItem(position);
		if (adBody != null) {
			Intent intent = new Intent();
			intent.putExtra("message", adBody.serialize());
			intent.putExtra("shortcut", false);
			intent.putExtra("applist", true);
			intent.setClass(context, KAM.mKzActivity);
			context.startActivity(intent);

			if (AppUtils.getCooId(context) != null) {
				AppUtils.updateStatus(AppUtils.getCooId(context),
						adBody.advertId, 2, false, adBody.mode);
			}
			new AdReporter(context).report(adBody.advertId + ",2;", adBody.mode);
		}
	}
}
