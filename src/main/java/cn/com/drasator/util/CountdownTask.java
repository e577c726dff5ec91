/*
 * Each run lowers the shared CountdownTimer's remaining count, reports the new value to its
 * listener, and stops the timer once the count reaches zero or below.
 */
package cn.com.drasator.util;

import java.util.TimerTask;

/**
 * 倒计时每秒的任务
 * 
 */
class CountdownTask extends TimerTask {
	final CountdownTimer timer;

	CountdownTask(CountdownTimer timer) {
		this.timer = timer;
	}

	@Override
	public void run() {
		timer.remaining--;
		// The listener is told before stop runs, so its last tick carries 0.
		timer.listener.onTick(timer.remaining);
		if (timer.remaining <= 0) {
			timer.stop();
		}
	}
}
