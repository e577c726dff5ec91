/*
 * Lazily created singleton that owns a cached thread pool. create returns a Task at once, then
 * runs the job on a pool thread and passes the job's result and that same Task to onResult.
 */
package com.nd.dianjin.other;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建任务并在线程池里执行
 */
public class TaskFactory {

	private static TaskFactory instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized TaskFactory getInstance() {
		if (instance == null) {
			instance = new TaskFactory();
		}
		return instance;
	}

	public Task create(final BackgroundJob job, final Object... params) {
		final Task task = new Task();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				job.onResult(job.run(params), task);
			}
		});
		return task;
	}
}
