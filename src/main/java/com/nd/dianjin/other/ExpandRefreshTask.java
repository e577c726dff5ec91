/*
 * Tells the activity's download list adapter its data changed, so the list redraws.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.activity.DownloadManagerActivity;

/**
 * 回到下载管理时按下载记录刷新列表
 */
public class ExpandRefreshTask implements Runnable {

	final DownloadManagerActivity activity;

	public ExpandRefreshTask(DownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DownloadManagerActivity.getAdapter(activity).notifyDataSetChanged();
	}
}
