/*
 * Returns true for every group click, so the list never runs its default collapse or expand on a
 * tap.
 */
package com.nd.dianjin.other;

import android.view.View;
import android.widget.ExpandableListView;

import com.nd.dianjin.activity.DownloadManagerActivity;

/**
 * 下载管理的分组始终展开
 */
public class GroupClickListener implements ExpandableListView.OnGroupClickListener {

	final DownloadManagerActivity activity;

	public GroupClickListener(DownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
