/*
 * Shows a scrolling, paged list of app ads for one list kind chosen by `type`, with a spinner
 * until the first batch is shown. The first call to refresh() shows the list AppUtils has stored
 * for that kind through onAdsLoaded, and may also request page 0 from the network. loadPage posts
 * a ListLoadRunnable that starts an AdRequestTask, and that task answers through onAdsLoaded.
 * filterAndShow drops ads already on screen, tags each ad's status and moves installed apps to the
 * end. It then posts ListUpdateRunnable, which appends the batch to shownApps, the adapter's list.
 * Tapping a row opens a detail activity and reports the click.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lw.adk.c.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the PagedSource that LoadMoreListView pages through, as the AdListener that
 * AdRequestTask reports to, and as the Refreshable page that the pager refreshes.
 */
public class AppListView extends LinearLayout implements AdapterView.OnItemClickListener, PagedSource, AdListener, Refreshable {
	/**
	 * Spinner container; ListUpdateRunnable removes it from the layout once a batch has been
	 * shown.
	 */
	FrameLayout loadingView;
	LoadMoreListView listView;
	/**
	 * Latest filtered and sorted batch; filterAndShow replaces the whole list object, and
	 * ListUpdateRunnable reads the field when it runs, not when it was posted.
	 */
	List pendingApps = new ArrayList();
	/**
	 * Starts hidden; refresh shows it before a network request for page 0, and HideLoadingRunnable
	 * hides it when a non-cache result arrives.
	 */
	TextView loadingText;
	/**
	 * Backing list of the DownloadAdapter; it grows only by appending in ListUpdateRunnable,
	 * except that refresh clears it when no stored list exists.
	 */
	List shownApps = new ArrayList();
	/**
	 * List kind: 0, 5 and 7 have their own branches, and most methods send any other value to the
	 * game branch.
	 */
	int type;
	Context context;
	private DownloadAdapter adapter;
	/**
	 * Created on the constructing thread, so every runnable posted here runs on that thread's
	 * looper; this is how results reach the views.
	 */
	private Handler handler = new Handler();
	/**
	 * Makes refresh do its work only once for this view, so selecting the page again does not
	 * reload it.
	 */
	private boolean firstLoad = true;

	/**
	 * Stacks two children vertically: the spinner frame, then a layout holding the loading text
	 * above the list.
	 */
	public AppListView(Context context, int type, AdExtraCallback callback) {
		super(context);
		this.context = context;
		this.type = type;
		loadingView = new FrameLayout(context);
		ProgressBar progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameParam.gravity = Gravity.CENTER;
		loadingView.addView(progressBar, frameParam);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		addView(loadingView, param);

		LinearLayout loadingLayout = new LinearLayout(context);
		loadingLayout.setOrientation(VERTICAL);
		loadingText = new TextView(context);
		loadingText.setText("加载中...");
		loadingText.setTextColor(0xff959595);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setVisibility(View.GONE);
		LayoutParams loadingParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		loadingParam.setMargins(0, AppUtils.dpToPx(context, 10), 0,
				AppUtils.dpToPx(context, 10));
		loadingLayout.addView(loadingText, loadingParam);

		// The list calls back into this view as its PagedSource to ask for further pages.
		listView = new LoadMoreListView(context, this, type);
		listView.addFooter();
		// Adapter tag by type: 0 gives 1, 5 gives 2, 7 gives 3, and any other type gives 0.
		int adTag = 0;
		if (this.type == 0) {
			adTag = 1;
		} else if (this.type == 5) {
			adTag = 2;
		} else if (this.type == 7) {
			adTag = 3;
		}
		adapter = new DownloadAdapter(context, this.shownApps, 2, listView,
				adTag);
		// For type 7 the adapter is attached later, in setHeader, after the header view has been
		// added.
		if (type != 7) {
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(0);
		ColorDrawable colorDrawable = new ColorDrawable(0xffc6c8c9);
		listView.setDivider(colorDrawable);
		listView.setDividerHeight(1);
		loadingLayout.addView(listView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(loadingLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	/**
	 * Returns AppUtils' per-type expiry flag unchanged; refresh treats true as the signal to also
	 * fetch page 0 from the network.
	 */
	private boolean isAllowed() {
		boolean expired = false;
		if (this.type == 0) {
			System.out.println("app");
			expired = AppUtils.isTimeYExpired(this.context);
		} else if (this.type == 5) {
			System.out.println("kusou");
			expired = AppUtils.isTimeAbExpired(this.context);
		} else if (this.type == 7) {
			System.out.println("competitive");
			expired = AppUtils.isTimeAaExpired(this.context);
		} else {
			System.out.println("game");
			expired = AppUtils.isTimeZExpired(this.context);
		}
		return expired;
	}

	/**
	 * Calls the per-type AppUtils markTime method; refresh discards the returned value, so only
	 * the call itself matters there.
	 */
	private boolean isTimeAllowed() {
		boolean expired = false;
		if (this.type == 0) {
			System.out.println("app time");
			expired = AppUtils.markTimeY(this.context);
		} else if (this.type == 5) {
			System.out.println("kusou time");
			expired = AppUtils.markTimeAb(this.context);
		} else if (this.type == 7) {
			System.out.println("competitive time");
			expired = AppUtils.markTimeAa(this.context);
		} else {
			System.out.println("game time");
			expired = AppUtils.markTimeZ(this.context);
		}
		return expired;
	}

	/**
	 * Returns the list AppUtils has stored for this type, or null when there is none.
	 */
	private AdBody[] getApps() {
		AdBody[] bodies = null;
		if (this.type == 0) {
			bodies = AppUtils.loadSoftwareList(this.context);
		} else if (this.type == 5) {
			bodies = AppUtils.loadKusouList(this.context);
		} else if (this.type == 7) {
			bodies = AppUtils.loadFeaturedList(this.context);
		} else {
			bodies = AppUtils.loadGameList(this.context);
		}
		return bodies;
	}

	/**
	 * Splits the ads into not-installed and installed while keeping their relative order, then
	 * puts the installed ones last; for example [A(installed), B, C(installed)] becomes [B, A, C],
	 * with A and C flagged as installed.
	 */
	private List sortInstalledLast(List pendingApps) {
		List installedApps = new ArrayList();
		List uninstallApps = new ArrayList();
		List list = this.context.getPackageManager().getInstalledPackages(0);
		for (Iterator iterator = pendingApps.iterator(); iterator.hasNext();) {
			AdBody adBody = (AdBody) iterator.next();
			if (isInstalled(adBody, list)) {
				adBody.installed = true;
				installedApps.add(adBody);
			} else {
				uninstallApps.add(adBody);
			}
		}
		uninstallApps.addAll(installedApps);
		return uninstallApps;
	}

	/**
	 * Matches ads on advertId only, by a linear scan, so filtering n new ads against m shown ones
	 * takes up to n×m comparisons.
	 */
	private boolean containsApp(AdBody justArrived, List showingApps) {
		Iterator iterator = showingApps.iterator();
		while (iterator.hasNext()) {
			AdBody any = (AdBody) iterator.next();
			if (justArrived.advertId == any.advertId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs an exact package-name match; a null apkPackage throws NullPointerException.
	 */
	private boolean isInstalled(AdBody adbody, List packages) {
		Iterator iterator = packages.iterator();
		while (iterator.hasNext()) {
			PackageInfo packageInfo = (PackageInfo) iterator.next();
			if (adbody.apkPackage.equals(packageInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When a stored list exists it is shown at once, and the network is queried only if
	 * isAllowed() says so; when no stored list exists, both lists are emptied and page 0 is always
	 * requested.
	 */
	@Override
	public void refresh() {
		if (firstLoad) {
			firstLoad = false;
			AdBody[] bodies = getApps();
			if (bodies != null) {
				// Passing fromCache=true leaves the loading text as it is, since no network result
				// has arrived yet.
				this.onAdsLoaded(bodies, 2, true);
				if (isAllowed()) {
					this.isTimeAllowed();
					loadingText.setVisibility(View.VISIBLE);
					loadPage(0);
				}
			} else {
				// Without a stored list the loading text stays hidden; the spinner frame still
				// shows until ListUpdateRunnable removes it.
				Logger.log("app req not in the space time");
				pendingApps.clear();
				shownApps.clear();
				loadPage(0);
			}
		}
	}

	/**
	 * Only posts the request, so the AdRequestTask starts on the handler thread after the caller
	 * returns.
	 */
	@Override
	public void loadPage(int page) {
		handler.post(new ListLoadRunnable(this, page));
	}

	/**
	 * For type 7 this is where the adapter gets attached, right after the header is added.
	 */
	public void setHeader(final BannerView view) {
		listView.addHeader(view);
		if (type == 7) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Runs on whatever thread delivers the result; the one step that touches the views is posted
	 * through the handler.
	 */
	public void filterAndShow(AdBody[] apps) {
		pendingApps.clear();
		List packages = AppUtils.getInstalledPackages(context);
		for (AdBody app : apps) {
			if (!containsApp(app, shownApps)) {
				// All ads in one batch are checked against a single snapshot of installed
				// packages.
				app.pendingState = AppUtils.getAppStatus(context, app, packages);
				pendingApps.add(app);
			}
		}
		// The sorted list replaces the field, so the posted runnable appends the ordered batch.
		pendingApps = sortInstalledLast(pendingApps);
		handler.post(new ListUpdateRunnable(this));
	}

	@Override
	public void onAdsLoaded(AdBody[] apps, int errorCode, boolean fromCache) {
		if (!fromCache) {
			// Only network results hide the loading text; cached results leave it unchanged.
			handler.post(new HideLoadingRunnable(this));
		}
		// A null array means the load failed, and it leads to a toast instead of a list update.
		if (apps == null) {
			handler.post(new ShowErrorRunnable(this, apps, errorCode));
		} else {
			filterAndShow(apps);
		}
	}

	/**
	 * Asks AppUtils for the stored count for this type; types other than 0, 5, 1 and 7 give 0.
	 */
	@Override
	public int getLoadedCount() {
		int length = 0;
		if (this.type == 0) {
			length = AppUtils.countSoftwareList(context);
		} else if (this.type == 5) {
			length = AppUtils.countKusouList(context);
		} else if (this.type == 1) {
			length = AppUtils.countGameList(context);
		} else if (this.type == 7) {
			length = AppUtils.countFeaturedList(context);
		}
		return length;
	}

	/**
	 * Resetting the footer lets the list ask for the same page again; the same toast is shown
	 * whatever the errorCode.
	 */
	public void showError(int errorCode) {
		if (listView != null) {
			listView.resetFooter();
		}
		String error = "列表未加载成功，请检查网络！";
		if (this.type != 0) {
		}
		Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Total count from AppUtils for this type; types other than 0, 5, 1 and 7 give 0.
	 */
	@Override
	public int getTotalCount() {
		int count = 0;
		if (this.type == 0) {
			count = AppUtils.getSoftwareTotal(context);
		} else if (this.type == 5) {
			count = AppUtils.getKusouTotal(context);
		} else if (this.type == 1) {
			count = AppUtils.getGameTotal(context);
		} else if (this.type == 7) {
			count = AppUtils.getFeaturedTotal(context);
		}
		return count;
	}

	/**
	 * The item comes from parent.getAdapter(), so the adapter maps the position; rows without an
	 * AdBody are skipped by the null check. The click is recorded with code 2, for example
	 * advertId 15 is reported as "15,2;".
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
