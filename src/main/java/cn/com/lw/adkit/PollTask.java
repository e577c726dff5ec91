package cn.com.lw.adkit;

import java.util.TimerTask;

class PollTask extends TimerTask {
	
	final PollThread thread;
	
	PollTask(final PollThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public void run() {
		int state = AppUtils.getTopActivityType(thread.context);
		if((state == 6 || state == 7) && state != PollThread.lastState) {
			PollThread.lastState = state;
			new AdReporter(thread.context).report(thread.adId + "," + state + ";", thread.position);
		}

		// 超过 10 秒没有新的请求则停止轮询
		synchronized (PollThread.class) {
			if(System.currentTimeMillis() - PollThread.lastActivityTime <= 10000) {
				return;
			}

			if(thread.timer != null) {
				thread.timer.cancel();
				PollThread.instance = null;
			}
		}
	}
}
