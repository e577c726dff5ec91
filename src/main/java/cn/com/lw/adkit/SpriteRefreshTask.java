/*
 * TimerTask that posts a SpriteVisibilityRunnable to KAM's handler on each tick, so visibility
 * changes run on that handler's thread rather than on the timer thread.
 */
package cn.com.lw.adkit;

import android.content.Context;

import java.util.TimerTask;

class SpriteRefreshTask extends TimerTask {
	final KAM owner;
	Context context;

	public SpriteRefreshTask(KAM owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		owner.mHandler.post(new SpriteVisibilityRunnable(this));
	}
}
