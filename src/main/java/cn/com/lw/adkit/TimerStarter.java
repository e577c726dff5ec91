/*
 * Thread that schedules a SpriteRefreshTask on the KAM owner's shared Timer, first after one
 * second and then every second. It creates the Timer if none exists. Each run adds another task to
 * the same Timer.
 */
package cn.com.lw.adkit;

import android.content.Context;

import java.util.Timer;

public class TimerStarter extends Thread {
	final KAM owner;
	private Context context;

	public TimerStarter(KAM owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();

		SpriteRefreshTask task = new SpriteRefreshTask(owner, context);
		if (owner.timer == null) {
			owner.timer = new Timer();
		}
		owner.timer.schedule(task, 1000L, 1000L);
	}
}
