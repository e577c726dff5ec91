/*
 * A page that loads its content when the pager shows it.
 */
package cn.com.lw.adkit;

public abstract interface Refreshable {
	public abstract void refresh();
}
