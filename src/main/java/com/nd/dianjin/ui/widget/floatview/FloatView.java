/*
 * Float icon, at least 48 dp square, that tells a drag from a tap. Moving more than 10 px from the
 * press point drags the float window. Releasing without such a move performs a click.
 */
package com.nd.dianjin.ui.widget.floatview;

import android.content.Context;
import android.view.MotionEvent;

import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.FloatWindowManager;

/**
 * 悬浮图标: 可拖动, 点击打开推荐墙
 */
public class FloatView extends android.view.View {

	private float downX, downY;
	private boolean moved;

	public FloatView(Context context) {
		super(context);
		setMinimumWidth(DensityUtils.dipToPx(context, 48));
		setMinimumHeight(DensityUtils.dipToPx(context, 48));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once true, moved stays true until the next press, so coming back near the start
			// point does not turn the drag into a tap.
			moved |= Math.abs(event.getRawX() - downX) > 10 || Math.abs(event.getRawY() - downY) > 10;
			if (moved) {
				// Offsets by half the size so the icon's centre follows the finger.
				FloatWindowManager.getInstance(getContext()).updatePosition((int) event.getRawX() - getWidth() / 2,
						(int) event.getRawY() - getHeight() / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				performClick();
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the later MOVE and UP events coming to this view.
		return true;
	}
}
