/*
 * Hosts a BannerPager over page views supplied by the caller. Each page must implement
 * Refreshable, because selection casts the page and calls refresh on it. The first page is
 * refreshed 300 ms after construction through PagerInitRunnable; later pages are refreshed through
 * PagerListener as they are selected, and each selection is passed to pageListener.
 */
package cn.com.lw.adkit;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import cn.com.lw.adk.pager.BannerPager;
import cn.com.lw.adk.pager.PageChangeListener;
import cn.com.lw.adk.pager.ViewListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerView extends LinearLayout {
	private Activity activity;
	private Handler handler = new Handler();
	private List tabs = new ArrayList();
	/**
	 * The caller's subViews list itself; PagerListener and PagerInitRunnable index into it by page
	 * position.
	 */
	ArrayList items = null;
	private BannerPager pager;
	/**
	 * Set once from `selected`; setCurrentItem does not update it.
	 */
	int currentIndex;
	private PageListener itemListener;

	public PagerView(Activity activity, Marker curMarker, boolean newLayout,
			ArrayList subViews, int selected) {
		super(activity);
		this.activity = activity;
		setBackgroundColor(0xffffffff);
		pager = new BannerPager(this.activity, subViews.size());
		currentIndex = selected;

		this.items = subViews;
		this.tabs.add(Integer.valueOf(0));
		this.tabs.add(Integer.valueOf(1));

		pager.setAdapter(new ViewListAdapter(subViews), selected);
		pager.setPagerListener(new PagerListener(this));
		addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		handler.postDelayed(new PagerInitRunnable(this), 300);
	}

	public void setCurrentItem(int index) {
		pager.setSelection(index);
	}

	public void setItemListener(PageListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Package-visible so that PagerListener can call it.
	 */
	PageChangeListener pageListener;

	public void setPageListener(PageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

}
