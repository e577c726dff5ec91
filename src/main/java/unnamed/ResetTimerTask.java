/*
 * Timer task that clears the maze view's selected points and failed-attempt count, then asks for a
 * redraw. It uses postInvalidate because a TimerTask runs on the timer's background thread.
 */
package unnamed;

import cn.com.lw.LockScreenActivity;

import java.util.TimerTask;

public class ResetTimerTask extends TimerTask {
	/**
	 * 重置oval显示状态
	 */
	
	final LockScreenActivity activity;
	
	public ResetTimerTask(final LockScreenActivity activity_){
		 activity = activity_;
	}
	
	@Override
	public void run() {
		activity.mazeView.selectedPoints.clear();
		activity.mazeView.failedAttempts = 0;
		activity.mazeView.postInvalidate();
	}
}
