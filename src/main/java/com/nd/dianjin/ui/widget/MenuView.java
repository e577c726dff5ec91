/*
 * Vertical side menu with two 50 dp text items, download management and shop. The shop item starts
 * hidden and appears only after showShopItem is called. Both items share one click listener, which
 * tells them apart by the ids below.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DownloadListDataManager;

/**
 * 推荐墙的侧边菜单: 下载管理与(服务器允许时)点金商城
 */
public class MenuView extends LinearLayout {

	/**
	 * Used as the items' view ids, so a shared listener can switch on v.getId().
	 */
	public static final int ITEM_DOWNLOAD = 10200;
	public static final int ITEM_SHOP = 10201;

	private final TextView downloadItem;
	private final TextView shopItem;

	public MenuView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(48, 52, 60));
		downloadItem = createItem(ITEM_DOWNLOAD, "下载管理");
		shopItem = createItem(ITEM_SHOP, "点金商城");
		hideShopItem();
	}

	private TextView createItem(int id, String text) {
		TextView item = new TextView(getContext());
		item.setId(id);
		item.setText(text);
		item.setTextSize(18);
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(DensityUtils.dipToPx(getContext(), 20), 0, 0, 0);
		// Each item fills the width; items appear in the order they are created.
		addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getContext(), 50)));
		return item;
	}

	public void setOnItemClick(View.OnClickListener listener) {
		downloadItem.setOnClickListener(listener);
		shopItem.setOnClickListener(listener);
	}

	/** 显示未完成的下载数 */
	public void refresh() {
		int count = DownloadListDataManager.getInstance().downloadNotFinishAppNum;
		// A count of 0 or less shows the plain label; 3 gives "下载管理(3)".
		downloadItem.setText(count > 0 ? "下载管理(" + count + ")" : "下载管理");
	}

	public void showShopItem() {
		shopItem.setVisibility(View.VISIBLE);
	}

	public void hideShopItem() {
		shopItem.setVisibility(View.GONE);
	}
}
