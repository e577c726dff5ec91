/*
 * Requests the ad for the activity's adId, then posts the result, which may be null, to the
 * activity's handler for AdLoadResultRunnable to handle.
 */
package cn.com.lw.adkit;

class AdLoadTask implements Runnable {
	final KActivity activity;

	AdLoadTask(KActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AdBody body = AdRequestClient.getInstance(KActivity.context)
				.requestAd(activity.adId);
		activity.handler.post(new AdLoadResultRunnable(this, body));
	}
}
