/*
 * Opens the shop for the shop item and the download manager for any other id. It passes the style
 * ordinal and the orientation, under the key "oriention", which the targets must read by that
 * exact name.
 */
package com.nd.dianjin.other;

import android.content.Intent;
import android.view.View;

import com.nd.dianjin.activity.DianJinMarketActivity;
import com.nd.dianjin.activity.DownloadManagerActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.ui.widget.MenuView;

/**
 * 侧边菜单: 下载管理、点金商城
 */
public class MenuItemClickListener implements View.OnClickListener {

	final OfferAppActivity activity;

	public MenuItemClickListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, v.getId() == MenuView.ITEM_SHOP ? DianJinMarketActivity.class
				: DownloadManagerActivity.class);
		intent.putExtra("style", OfferAppActivity.getStyle(activity).ordinal());
		intent.putExtra("oriention", OfferAppActivity.getOrientation(activity));
		activity.startActivity(intent);
	}
}
