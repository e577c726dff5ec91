/*
 * Names the given thread and then starts it.
 */
package com.nd.dianjin.other;

/**
 * 启动命名的线程
 */
public class ThreadStarter {

	public static void startThread(String name, Thread thread) {
		thread.setName(name);
		thread.start();
	}
}
