/*
 * Fetches a list of ads on a background thread started by start(). When preloadFirst is set, a
 * single request for id 7 comes first and its result is saved as a single config. A non-empty list
 * is stored through the AppUtils save method picked by adType, handed to the listener and marked
 * by setting the prompt-shown flag. A ShowSpriteTask is then posted to the main handler and the
 * download registry is synced. On a null or empty list the flag is cleared and the listener gets
 * null.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.lw.adk.download.DownloadRegistry;
import cn.com.lw.adk.c.Logger;

public class AdRequestTask implements Runnable {
	Context context;
	private int adType;
	private AdListener listener = null;
	/**
	 * Both Handlers use the no-argument constructor, which binds to the constructing thread's
	 * Looper, so this task must be built on a thread that has one.
	 */
	private Handler mainHandler = new Handler();
	private int pageId;
	private boolean preloadFirst = false;
	private Handler responseHandler = new ResponseHandler(this);

	public AdRequestTask(Context context, int adType, int pageId,
			boolean preloadFirst) {
		this.context = context;

		this.pageId = pageId;
		this.adType = adType;
		this.preloadFirst = preloadFirst;
	}

	public void start() {
		new Thread(this).start();
	}

	/**
	 * Call before start(); the listener is invoked on the worker thread, not the main thread.
	 */
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Log.d("k_log", "k start req list");

		// ids excluded from the request
		String excludeApks = null;
		// The fixed exclusion string is only sent for page 0 or adType 1; otherwise null is
		// passed.
		if (pageId == 0 || adType == 1) {
			excludeApks = "-12,1;";
		}
		if (preloadFirst) {
			AdBody preloadBody = AdRequestClient.getInstance(context)
					.requestAd(7);
			if (preloadBody != null) {
				AppUtils.saveSingleConfig(context, preloadBody);
			}
		}
		// Runs before the list request, whatever that request returns.
		AppUtils.clearAppRecords(context);
		AdBody[] adbody = AdRequestClient.getInstance(context).requestAds(
				adType, pageId, excludeApks);
		if ((adbody == null) || (adbody.length <= 0)) {
			Logger.log("adbody is null");

			AppUtils.setPromptShown(context, false);
			if (listener != null) {
				listener.onAdsLoaded(null, adType, false);
			}
		} else {
			// save config
			if (adType == 3) {
				AppUtils.saveGameList(context, adbody, pageId);
			} else if (adType == 2) {
				AppUtils.saveSoftwareList(context, adbody, pageId);
			} else if (adType == 1) {
				AppUtils.saveConfigPrefs(context, adbody[0]);
			} else if (adType == 8) {
				AppUtils.saveKusouList(context, adbody, pageId);
			} else if (adType == 14) {
				AppUtils.saveFeaturedList(context, adbody, pageId);
			}
			if (listener != null) {
				listener.onAdsLoaded(adbody, adType, false);
			}
			AppUtils.setPromptShown(context, true);
			// Posting rather than running directly means the sprite call happens on the main
			// handler's thread, after the listener has returned.
			mainHandler.post(new ShowSpriteTask(this));
			DownloadRegistry.sync(context);
		}
	}
}
