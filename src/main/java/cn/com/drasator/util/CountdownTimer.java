/*
 * Counts down with a java.util.Timer that runs a CountdownTask, built with this object, one second
 * after start() and then every second.
 */
package cn.com.drasator.util;

import java.util.Timer;

/**
 * 倒计时
 * 
 */
public class CountdownTimer {
	CountdownListener listener = null;
	Timer timer = null;
	int remaining = 0;
	private boolean running;

	/**
	 * 初始化
	 */
	public CountdownTimer(int remaining, CountdownListener listener) {
		this.remaining = remaining;
		this.listener = listener;
	}

	/**
	 * 开始计时
	 */
	public synchronized void start() {
		// Calling start while already running, or with remaining at zero or below, does nothing.
		if ((!this.running) && (this.remaining > 0)) {
			this.running = true;
			this.timer = new Timer();
			this.timer.schedule(new CountdownTask(this), 1000, 1000L);
		}
	}

	/**
	 * 停止计时
	 */
	public synchronized void stop() {
		if (this.running) {
			this.running = false;
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
		}
	}
}
