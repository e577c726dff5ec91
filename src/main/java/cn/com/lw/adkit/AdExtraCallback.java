/*
 * Callback that receives an AdExtra event through onEvent.
 */
package cn.com.lw.adkit;

public interface AdExtraCallback {
	public void onEvent(AdExtra e);
}
