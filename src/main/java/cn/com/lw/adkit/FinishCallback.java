/*
 * Callback with one no-argument method, onFinished, for reporting that work is done.
 */
package cn.com.lw.adkit;

public interface FinishCallback {
	public void onFinished();
}
