/*
 * Empty interface; PagerView stores an instance through setItemListener.
 */
package cn.com.lw.adkit;

public abstract interface PageListener {
}
