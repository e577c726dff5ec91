/*
 * Base class for background work. Subclasses implement doInBackground and may override the empty
 * hooks. submitTask wraps doInBackground in a BackgroundTask, builds a Task through TaskFactory
 * and adds it to taskQueue, skipping a name already queued unless isRepeated is true. Background
 * results and postMessage arguments both come back as messages to a TaskHandler created in the
 * constructor, with codes 2 and 1 telling them apart.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class TaskHost
{
	/**
	 * submitTask adds tasks here, and findTask scans it to detect duplicate names.
	 */
	ConcurrentLinkedQueue<Task>	taskQueue	= new ConcurrentLinkedQueue<Task>();
	private Handler				handler;
	private final int			messageRun	= 1;
	private final int			messageResult	= 2;

	public TaskHost()
	{
		handler = new TaskHandler(this);
	}

	class BackgroundTask extends BackgroundJob
	{
		@Override
		public Object run(Object... params)
		{
			return doInBackground(params);
		}

		@Override
		public void onResult(Object result, Task task)
		{
			// Result and task are packed together as {result, task} so the handler can tell which
			// task produced the result.
			Message msg = handler.obtainMessage();
			msg.what = messageResult;
			msg.obj = new Object[] { result, task };
			msg.sendToTarget();
		}
	}

	public abstract Object doInBackground(Object... params);

	public void onBeforeRun()
	{

	}
	
	public void onProgressUpdate(Object[] params)
	{
	}

	public void onTaskEvent(Object result, String name)
	{
	}

	/**
	 * onBeforeRun runs even when the task is then skipped as a duplicate. A null name becomes the
	 * BackgroundTask's hash code in decimal. The name is returned whether or not the task was
	 * queued, and also after a factory exception, which is only printed.
	 */
	public final String submitTask(String taskName, boolean isRepeated,
			Object... params)
	{
		onBeforeRun();
		BackgroundTask mTask = new BackgroundTask();
		try
		{
			taskName = taskName == null ? String.valueOf(mTask.hashCode())
					: taskName;
			if (isRepeated || findTask(taskName) == null)
			{
				Task task = TaskFactory.getInstance().create(mTask, params);
				task.setName(taskName);
				taskQueue.add(task);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return taskName;
	}

	/**
	 * Always queues a new unnamed task with no parameters, since isRepeated is true.
	 */
	public final String submit()
	{
		return submitTask(null, true);
	}

	public final void postMessage(Object... args)
	{
		Message msg = handler.obtainMessage();
		msg.what = messageRun;
		msg.obj = args;
		msg.sendToTarget();
	}

	/**
	 * Holds the queue's lock while scanning and returns the first task with an equal non-null
	 * name, or null if none matches.
	 */
	private Task findTask(String taskName)
	{
		synchronized (taskQueue)
		{
			for (Task t : taskQueue)
			{
				if (t.getName() != null && t.getName().equals(taskName))
				{
					return t;
				}
			}
		}
		return null;
	}
}
