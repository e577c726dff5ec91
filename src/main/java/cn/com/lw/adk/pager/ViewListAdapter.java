/*
 * Serves a fixed list of ready-made Views as pager pages; each page's key object is the View
 * itself.
 */
package cn.com.lw.adk.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的 View 作为各页。
 */
public class ViewListAdapter extends PagerAdapter {
	private final List views;

	public ViewListAdapter(List views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the View, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		// addView throws if the View already has a parent, so the pager must remove a page before
		// instantiating it again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object here is the View returned by instantiateItem, so casting and removing it
		// detaches that page.
		container.removeView((View) object);
	}
}
