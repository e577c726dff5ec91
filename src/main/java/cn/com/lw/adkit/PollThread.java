package cn.com.lw.adkit;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class PollThread extends Thread {

	int adId = 0;

	int position = 0;

	Context context;
	Timer timer;

	static long lastActivityTime = System.currentTimeMillis();

	private PollThread(Context context, int adId, int position) {
		this.context = context;

		lastActivityTime = System.currentTimeMillis();

		this.adId = adId;
		this.position = position;
	}

	static int lastState = 0;
	static PollThread instance = null;

	public static synchronized PollThread obtain(Context context, int adId, int position) {
		lastActivityTime = System.currentTimeMillis();
		lastState = 0;
		if (instance == null) {
			instance = new PollThread(context, adId, position);

			instance.start();
		} else {
			instance.adId = adId;
			instance.position = position;
		}

		return instance;

	}

	@Override
	public void run() {
		super.run();

		TimerTask task = new PollTask(this);

		timer = new Timer();
		timer.schedule(task, 0, 500);

	}

}
