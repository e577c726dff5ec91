/*
 * Menu button for a title bar: a centred 28x24 dp icon whose image changes when pressed, with a 16
 * dp red round badge in the top-right corner. Callers set the badge's text and visibility.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DrawableHelper;

/**
 * 标题栏的菜单按钮, 角标显示未完成的下载数
 */
public class ShowMenuLayout extends RelativeLayout {

	private final TextView badge;

	public ShowMenuLayout(Context context) {
		super(context);
		ImageView icon = new ImageView(context);
		icon.setImageDrawable(DrawableHelper.createPressedStateDrawable(context, "dianjin_menu_click.png", "dianjin_menu.png"));
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DensityUtils.dipToPx(context, 28),
				DensityUtils.dipToPx(context, 24));
		iconParams.addRule(CENTER_IN_PARENT);
		addView(icon, iconParams);

		badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(10);
		badge.setGravity(Gravity.CENTER);
		// An oval drawn at a square 16 dp size gives a round dot behind the badge text.
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		// setBackgroundDrawable is available on all API levels, whereas setBackground needs API
		// 16.
		badge.setBackgroundDrawable(dot);
		int size = DensityUtils.dipToPx(context, 16);
		RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(size, size);
		badgeParams.addRule(ALIGN_PARENT_TOP);
		badgeParams.addRule(ALIGN_PARENT_RIGHT);
		// Moves the badge 4 dp down from the top edge; it stays flush with the right edge.
		badgeParams.topMargin = DensityUtils.dipToPx(context, 4);
		addView(badge, badgeParams);
	}

	public void showBadge() {
		badge.setVisibility(View.VISIBLE);
	}

	public void hideBadge() {
		badge.setVisibility(View.GONE);
	}

	public void setText(String text) {
		badge.setText(text);
	}
}
