/*
 * Posted by AdLoadTask to the activity's handler with the requested ad. When both the ad and
 * KActivity.context are non-null, it builds a ContentLoader and attaches it to the activity.
 * Otherwise it shows a long toast if a context exists, then finishes the activity, and swallows
 * any exception.
 */
package cn.com.lw.adkit;

import android.widget.Toast;

class AdLoadResultRunnable implements Runnable {
	final AdLoadTask task;
	final AdBody ad;

	AdLoadResultRunnable(AdLoadTask task, AdBody ad) {
		this.task = task;
		this.ad = ad;
	}

	@Override
	public void run() {
		if (this.ad != null && KActivity.context != null) {
			task.activity.contentLoader = new ContentLoader(
					KActivity.context, ad, false);
			task.activity.contentLoader.attachToActivity();
		} else {
			try {
				if (KActivity.context != null) {
					Toast.makeText(KActivity.context, "加载失败", Toast.LENGTH_LONG).show();
				}
				task.activity.finish();
			} catch (Exception e) {

			}
		}
	}
}
