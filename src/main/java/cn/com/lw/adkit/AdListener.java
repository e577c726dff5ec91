/*
 * Receives loaded ad entries, their ad type and whether they came from cache.
 */
package cn.com.lw.adkit;

public interface AdListener {
	public void onAdsLoaded(AdBody[] bodies, int adType, boolean fromCache);
}
