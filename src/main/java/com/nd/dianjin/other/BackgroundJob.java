package com.nd.dianjin.other;

/**
 * 在后台线程上执行的工作
 */
public abstract class BackgroundJob {

	/**
	 * Runs on the background thread and may return any object, including null.
	 */
	public abstract Object run(Object... params);

	public abstract void onResult(Object result, Task task);
}
