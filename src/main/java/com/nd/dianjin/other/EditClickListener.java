/*
 * Toggles the adapter's edit mode and sets the label from the new state, so the button shows "完成"
 * while editing and "编辑" otherwise.
 */
package com.nd.dianjin.other;

import android.view.View;
import android.widget.Button;

import com.nd.dianjin.activity.DownloadManagerActivity;

/**
 * 编辑(显示删除按钮)或完成
 */
public class EditClickListener implements View.OnClickListener {

	final DownloadManagerActivity activity;
	final Button button;

	public EditClickListener(DownloadManagerActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		DownloadListAdapter adapter = DownloadManagerActivity.getAdapter(activity);
		adapter.setEditMode(!adapter.isEditMode());
		button.setText(adapter.isEditMode() ? "完成" : "编辑");
	}
}
