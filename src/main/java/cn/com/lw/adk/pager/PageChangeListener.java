/*
 * One callback that reports the index of the page that is now current.
 */
package cn.com.lw.adk.pager;

/**
 * 当前页改变时通知页签。
 */
public interface PageChangeListener {
	public void onPageChanged(int index);
}
