/*
 * Shows a pull-to-refresh list of offer apps for one category inside a loading-state view. The
 * constructor builds an XListView over the category's cached app list, registers it with
 * DownloadReceiver and adds it as content. loadNextPage either requests more items from
 * WebServiceQueue or just redraws from the cache. Pull gestures post delayed tasks that refresh or
 * load more. Package-level methods such as refreshListOnResponseSucceeded and finishLoading update
 * the list's totals, load-more state and refresh time.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferAppListController extends LoadingStateView implements XListView.IXListViewListener {

	private final int pageSize = 10;
	XListView listView;
	OnOfferAppListListener listener;
	int category;
	private final Handler handler = new Handler();
	private Handler refreshHandler;
	private int orientation;
	public OfferAppListController(Context context, int category, int orientation) {
		super(context);
		this.orientation = orientation;
		this.category = category;
		// initListView must run before addContentView, which needs the built list.
		initListView();
		addContentView(listView);
	}

	public void setOnOfferAppListListener(OnOfferAppListListener listener) {
		this.listener = listener;
	}

	public void notifyListChanged() {
		if (this.listView != null) {
			// 面对已经有adapter的ListView，需要做相应的调整
			if (listView.getAdapter() != null) {
				OfferAppAdapter adapter = getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void loadIfEmpty() {
		// Loads only when the no-data view is hidden and no rows are loaded yet.
		if (!isNoDataShowing() && getAdapter().getCount() == 0) {
			loadNextPage();
		}
	}

	public void loadNextPage() {
		// Does nothing while a pull refresh is running.
		if (listView.isRefreshing()) {
			return;
		}
		OfferAppAdapter adapter = getAdapter();
		int currentCount = adapter.getCount();
		// Asks the server when the cache is stale or empty, starting at the current count.
		// Otherwise it shows the cache, disabling load-more once every item is present: 30 of 30
		// disables it, while 20 of 30 only ends the refresh state.
		if (AppListCache.needsReload(category) || currentCount == 0) {
			requestAppList(category, currentCount);
		} else {
			if (currentCount == AppListCache.getTotalCount(category)) {
				listView.setPullLoadEnable(false);
			} else {
				finishLoading();
			}
			adapter.notifyDataSetChanged();
		}
	}

	public XListView getListView() {
		return listView;
	}

	@Override
	public void onRefresh() {
		this.handler.postDelayed(new DelayedRefreshTask(this), 200L);
	}

	@Override
	public void resetNoData() {
		loadNextPage();
		super.resetNoData();
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new DelayedLoadTask(this), 200L);
	}

	public void registerListView() {
		DownloadReceiver.getInstance().registerView(listView, null, "OfferAppActivity");
	}

	protected void initListView() {
		listView = createListView();
		registerListView();
		createHandler();
	}

	final OfferAppAdapter getAdapter() {
		ListAdapter adapter = this.listView.getAdapter();
		// A ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers,
		// so the OfferAppAdapter is unwrapped before the cast.
		return adapter instanceof HeaderViewListAdapter ? (OfferAppAdapter) ((HeaderViewListAdapter) adapter)
				.getWrappedAdapter() : (OfferAppAdapter) adapter;
	}

	private void requestAppList(int category, int loadedCount) {
		// Only a first page shows the progress view. Every request disables pull refresh and asks
		// for 10 items starting at loadedCount.
		if (loadedCount == 0) {
			listView.setPullRefreshEnable(false);
			showProgress();
		}
		listView.setPullRefreshEnable(false);
		WebServiceQueue.enqueue(loadedCount, 10, category, new AppListCallback(this, loadedCount));
	}

	void refreshAppList(int loadedCount) {
		Logger.debug("OfferAppActivity", "refreshAppList");
		listView.setPullLoadEnable(false);
		WebServiceQueue.refresh(10, category, new AppListResponseListener(this));
	}

	final void finishLoading() {
		listView.stopRefresh();
		updateRefreshTime();
	}

	final void refreshListOnResponseSucceeded(int totalDataNum, int loadedAppListCount) {
		AppListCache.setTotalCount(category, totalDataNum);
		OfferAppAdapter adapter = getAdapter();
		listView.setTotalItemCount(totalDataNum);
		listView.setCurrentItemCount(loadedAppListCount);
		Logger.debug("OfferAppActivity", "refreshListOnResponseSucceeded --loadedAppListCount=" + loadedAppListCount
				+ "----totalDataNum=" + totalDataNum);
		// Example: with 25 items in total, 20 loaded keeps load-more on, while 25 loaded turns it
		// off.
		if (loadedAppListCount == totalDataNum) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
	}

	final void updateRefreshTime() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("上次刷新：HH:mm:ss");
		this.listView.setRefreshTime(format.format(date));
	}

	private XListView createListView() {
		XListView xListView = new XListView(this.context);
		OfferAppAdapter adapter = createAdapter(category);
		xListView.setAdapter(adapter);
		xListView.setDivider(new ColorDrawable(0));
		xListView.setPullLoadEnable(AppListCache.needsReload(category));
		xListView.setCacheColorHint(0);
		xListView.setXListViewListener(this);
		Logger.debug("OfferAppActivity", "listAdapter.setOnAppItemClickListener");
		adapter.setOnAppItemClickListener(new AppItemClickHandler(this, adapter));
		return xListView;
	}

	/**
	 * Also sends message 1 to ListRefreshHandler, which initListView creates, so this must not run
	 * before initListView.
	 */
	final void notifyAdapterChanged(OfferAppAdapter adapter) {
		adapter.notifyDataSetChanged();
		this.refreshHandler.sendEmptyMessage(1);
	}

	private OfferAppAdapter createAdapter(int category) {
		return new OfferAppAdapter(this.context, AppListCache.getAppList(category), orientation);
	}

	private void createHandler() {
		this.refreshHandler = new ListRefreshHandler(this);
	}

	public static interface OnOfferAppListListener {
		public void onListLoaded();

		public void onListLoadFailed();
	}

}
