/*
 * Receives page selection, scroll position and offset, and item clicks from a paging view.
 */
package cn.com.lw.adk.pager;

import android.view.View;

/**
 * 翻页控件的事件。
 */
public interface PagerEventListener {
	public void onPageSelected(int index);

	public void onScrolled(int position, int offset);

	public void onItemClick(View view, int position);
}
