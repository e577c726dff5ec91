/*
 * Main-thread handler. Message 1 forwards progress values to the host. Message 2 carries {result,
 * Task}; it removes the task from the host's queue, then reports the result with the task's name.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把后台任务的进度与结果交给主线程上的TaskHost
 */
class TaskHandler extends Handler {

	final TaskHost host;

	TaskHandler(TaskHost host) {
		super(Looper.getMainLooper());
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			host.onProgressUpdate((Object[]) msg.obj);
		} else if (msg.what == 2) {
			Object[] result = (Object[]) msg.obj;
			Task task = (Task) result[1];
			host.taskQueue.remove(task);
			host.onTaskEvent(result[0], task.getName());
		}
	}
}
