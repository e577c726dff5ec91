/*
 * Holds one process-wide list of DownloadTask objects so other code can look up or list downloads.
 * Two tasks count as the same when both URL and file are equal. add replaces an earlier match, and
 * sync drops tasks in state 4 or 5. Every access to the list holds the instance lock.
 */
package cn.com.lw.adk.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务登记处：同一地址、同一文件只保留一个任务。
 */
public class DownloadRegistry {
	private static DownloadRegistry instance;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	/**
	 * Returns null until the Context overload has created the instance.
	 */
	public static DownloadRegistry getInstance() {
		return instance;
	}

	public static synchronized DownloadRegistry getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadRegistry();
		}
		return instance;
	}

	public synchronized DownloadTask findTask(DownloadTask task) {
		for (DownloadTask t : tasks) {
			if (t.getUrl().equals(task.getUrl()) && t.getFile().equals(task.getFile())) {
				return t;
			}
		}
		return null;
	}

	public synchronized List<DownloadTask> getTasks() {
		// Returns a copy, so callers can iterate while other threads add or remove tasks.
		return new ArrayList<DownloadTask>(tasks);
	}

	synchronized void add(DownloadTask task) {
		// When nothing matches, removing null leaves the list unchanged.
		tasks.remove(findTask(task));
		tasks.add(task);
	}

	/** 去掉已结束（完成或失败）的任务 */
	public static synchronized void sync(Context context) {
		DownloadRegistry manager = getInstance(context);
		// Takes the instance lock as well as the class lock, because add and findTask lock only
		// the instance.
		synchronized (manager) {
			for (Iterator<DownloadTask> it = manager.tasks.iterator(); it.hasNext();) {
				int state = it.next().getState();
				if (state == 4 || state == 5) {
					it.remove();
				}
			}
		}
	}
}
