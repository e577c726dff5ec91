/*
 * Keeps the title indicator in step with the selected pager page, and asks that page's list
 * controller to load when it has no data yet.
 */
package com.nd.dianjin.other;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.nd.dianjin.activity.pager.ViewPagerTitleIndicator;

/**
 * 切换标签页: 更新标题指示器, 页面第一次显示时加载列表
 */
public class OfferPageChangeListener implements ViewPager.OnPageChangeListener {

	final SparseArray<OfferAppListController> pages;
	final ViewPagerTitleIndicator indicator;

	public OfferPageChangeListener(SparseArray<OfferAppListController> pages, ViewPagerTitleIndicator indicator) {
		this.pages = pages;
		this.indicator = indicator;
	}

	@Override
	public void onPageSelected(int position) {
		indicator.onPageChanged(position, 0);
		// Expects a controller at every page position; a missing entry gives null here and a
		// NullPointerException.
		pages.get(position).loadIfEmpty();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
