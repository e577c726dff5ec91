/*
 * A ViewPager that passes page selection to an optional PageIndicator, and both selection and
 * scroll offsets to a PagerEventListener. It is its own Runnable for auto-advance: startAutoScroll
 * schedules run every four seconds, and run wraps to page 0 after the last page. When attached to
 * a scrolling host, it asks the host not to intercept while the drag is more horizontal than
 * vertical.
 */
package cn.com.lw.adk.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向翻页控件：用于列表页的各个页签，也用于自动轮播的横幅。
 */
public class BannerPager extends ViewPager implements Runnable {
	private static final int SCROLL_DELAY = 4000;
	private PagerEventListener pagerListener;
	private PageIndicator indicator;
	private ViewGroup host;
	private float downX;
	private float downY;

	public BannerPager(Context context, int pageCount) {
		super(context);
		// Keeps every other page alive; for example, 4 pages give a limit of 3. The floor of 1
		// covers one or zero pages.
		setOffscreenPageLimit(Math.max(1, pageCount - 1));
		// 监听单独成一个对象：本类若自己实现 onPageScrolled，就覆盖了 ViewPager 的同名方法
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				if (indicator != null) {
					indicator.setCurrent(index);
				}
				if (pagerListener != null) {
					pagerListener.onPageSelected(index);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pagerListener != null) {
					pagerListener.onScrolled(position, positionOffsetPixels);
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setAdapter(ViewListAdapter adapter, int selected) {
		setAdapter(adapter);
		setCurrentItem(selected);
	}

	public void setPagerListener(PagerEventListener listener) {
		this.pagerListener = listener;
	}

	/** 点击由各页自己的点击监听处理 */
	public void setOnItemClickListener(View.OnClickListener listener) {
	}

	public void setSelection(int index) {
		setCurrentItem(index);
	}

	/**
	 * Needs an adapter already set, because the count is read from getAdapter().
	 */
	public void setIndicator(PageIndicator indicator) {
		this.indicator = indicator;
		indicator.setCount(getAdapter().getCount());
		indicator.setCurrent(getCurrentItem());
	}

	public void startAutoScroll() {
		// Removing the pending callback first keeps only one scroll scheduled, so repeated calls
		// do not speed up paging.
		removeCallbacks(this);
		postDelayed(this, SCROLL_DELAY);
	}

	@Override
	public void run() {
		// Needs an adapter with at least one page. Example: with 3 pages and page 2 showing, (2 +
		// 1) % 3 moves back to 0.
		setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
		// Reschedules itself, so paging continues until the callback is removed.
		postDelayed(this, SCROLL_DELAY);
	}

	/** 放在可滚动的容器（如列表头）里时，横向拖动不让容器拦截 */
	public void attachTo(ViewGroup host) {
		this.host = host;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The start point is taken on ACTION_DOWN, and every later event measures its offset from
		// it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		if (host != null) {
			// Equal x and y movement counts as horizontal, so the host is still kept from
			// intercepting.
			host.requestDisallowInterceptTouchEvent(Math.abs(event.getX() - downX) >= Math.abs(event.getY() - downY));
		}
		return super.onInterceptTouchEvent(event);
	}
}
