/*
 * Callback BrowserView fires when a page reaches full progress, passing the view's tag.
 */
package cn.com.lw.adkit;

public abstract interface LoadListener {
  public abstract void onPageFinished(Object tag);
}
