/*
 * Flat progress bar: paints a light grey track over the whole view, then a coloured fill whose
 * width is the progress percentage of the view width.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.nd.dianjin.activity.DownloadBar.BarColor;

/**
 * 下载进度条(0-100)
 */
public class CustomProgressBar extends android.view.View {

	/**
	 * Indexed by BarColor ordinal, so this array needs one entry for each BarColor constant, in
	 * the same order.
	 */
	private static final int[] COLORS = { Color.parseColor("#1f91f8"), Color.parseColor("#bc7e2c"),
			Color.rgb(116, 175, 37), Color.parseColor("#e45580") };
	private final Paint paint = new Paint();
	private final int color;
	private float progress;

	public CustomProgressBar(Context context, BarColor barColor) {
		super(context);
		color = COLORS[barColor.ordinal()];
	}

	public void setProgress(float progress) {
		// Clamps to 0..100 (130 becomes 100, -5 becomes 0) so the fill never overruns the view,
		// then redraws.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(220, 220, 220));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(color);
		canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
	}
}
