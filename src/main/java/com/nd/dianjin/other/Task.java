/*
 * Named marker for a background task, reported back with its result.
 */
package com.nd.dianjin.other;

/**
 * 后台任务的标识
 */
public class Task {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
