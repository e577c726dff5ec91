/*
 * Pager adapter that shows each OfferAppListController's root view as one page, adding it to the
 * ViewPager when needed and removing it when the pager drops it. Page state is not saved or
 * restored, and titles are only held for callers through getTitles.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

public class TabPagerAdapter extends PagerAdapter {

	private SparseArray<OfferAppListController> views;
	private SparseArray<String> titles;

	public TabPagerAdapter(SparseArray<OfferAppListController> views,
			SparseArray<String> titles, Context context) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// A null array gives zero pages; positions are used as SparseArray keys, so keys must run
		// from 0 to size minus 1.
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position).getRootView());
		// The page object is the view itself, which isViewFromObject relies on.
		return views.get(position).getRootView();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position).getRootView());
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, valid because instantiateItem returns the root view itself.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	public SparseArray<String> getTitles() {
		return titles;
	}

}
