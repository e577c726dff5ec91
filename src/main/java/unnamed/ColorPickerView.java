/*
 * Draws a color picker: a hue ring, a center swatch showing the current color, and a brightness
 * bar below, all sized by preference.scale around a center at 160 scaled units. Touching the ring
 * picks a hue by angle. Dragging along the bar blends the current color toward black or white.
 * Pressing the center circle only toggles a highlight ring. The chosen color lives in centerPaint
 * and is read back by getColor; gradientDirty decides whether onDraw rebuilds the bar from it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import cn.com.lw.util.ColorPickerPreference;

public class ColorPickerView extends View {

	final ColorPickerPreference preference;
	
	private Paint ringPaint;
	private Paint centerPaint;
	private Paint brightnessPaint;

	/**
	 * Seven stops running red, magenta, blue, cyan, green, yellow and back to red, so the sweep
	 * has no seam at angle 0.
	 */
	private final int[] hueColors;
	private int[] brightnessColors;
	/**
	 * centerHit records that the current gesture began inside the center circle; centerActive
	 * tracks whether the finger is still inside it.
	 */
	private boolean centerHit;
	
	private boolean centerActive; 
	/**
	 * True means the next onDraw rebuilds the bar gradient around the current center color.
	 */
	private boolean gradientDirty;
	private ColorSelectionListener listener;

	public ColorPickerView(ColorPickerPreference pref, Context c,
			ColorSelectionListener l, int color) {
		super(c);
		
		preference = pref;
		listener = l;
		hueColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

		// The sweep is centered at the origin; onDraw translates the canvas so the origin lands at
		// the ring center.
		Shader shader = new SweepGradient(0, 0, hueColors, null);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setShader(shader);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(70 * pref.scale);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(color);
		centerPaint.setStrokeWidth(10 * pref.scale);

		brightnessColors = new int[] { 0xFF000000, color, 0xFFFFFFFF };
		brightnessPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brightnessPaint.setStrokeWidth(20 * pref.scale);

		gradientDirty = true;
	}

	/**
	 * Blends one channel linearly; 0 to 255 at 0.5 gives 127.5, which rounds to 128.
	 */
	private int interpolate(int color1, int color2, float stopValue) {
		return Math.round((color2 - color1) * stopValue) + color1;
	}

	/**
	 * Maps position 0..1 across the stops: 0.25 on seven stops gives 1.5, which blends stops 1 and
	 * 2 equally. Positions at or beyond either end return the first or last stop, which also keeps
	 * pos + 1 inside the array.
	 */
	private int colorAt(final int[] colors, float position) {
		int colorFrom;
		int colorTo;

		if (position <= 0) {
			return colors[0];
		} else if (position >= 1) {
			return colors[colors.length - 1];
		}

		float stopValue = (colors.length - 1) * position;
		int pos = (int) stopValue;
		stopValue -= pos;

		colorFrom = colors[pos];
		colorTo = colors[pos + 1];

		int alpha = interpolate(Color.alpha(colorFrom), Color.alpha(colorTo),
				stopValue);
		int red = interpolate(Color.red(colorFrom), Color.red(colorTo),
				stopValue);
		int green = interpolate(Color.green(colorFrom), Color.green(colorTo),
				stopValue);
		int blue = interpolate(Color.blue(colorFrom), Color.blue(colorTo),
				stopValue);

		return Color.argb(alpha, red, green, blue);
	}

	public int getColor() {
		return centerPaint.getColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke is subtracted so that the outer edge of the 70-unit ring touches the
		// 160-unit radius.
		float pad = ringPaint.getStrokeWidth() * 0.5f;
		float r = 160 * preference.scale - pad;

		canvas.translate(160 * preference.scale, 160 * preference.scale);

		// color wheel
		int color = centerPaint.getColor();

		// During a brightness drag gradientDirty is false, so the bar keeps the gradient built
		// before the drag instead of re-centering on each new color.
		if (gradientDirty) {
			brightnessColors[1] = color;
			brightnessPaint.setShader(new LinearGradient(-160 * preference.scale, 0,
					160 * preference.scale, 0, brightnessColors, null,
					Shader.TileMode.CLAMP));
		}

		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint); // 画环
		canvas.drawCircle(0, 0, 60 * preference.scale, centerPaint); // 画中间圆
		// brightness gradient
		canvas.drawRect(new RectF(-160 * preference.scale, 200 * preference.scale, 160 * preference.scale, 160 * preference.scale),
				brightnessPaint); // 画底部渐变

		// The highlight ring is drawn only while a gesture that began in the center is in
		// progress; it is opaque while the finger stays inside and half transparent once it
		// leaves.
		if (centerHit) {
			centerPaint.setStyle(Paint.Style.STROKE);

			if (centerActive) {
				centerPaint.setAlpha(0xFF);
			} else {
				centerPaint.setAlpha(0x80);
			}

			canvas.drawCircle(0, 0, 60 * preference.scale
					+ centerPaint.getStrokeWidth(), centerPaint);
			// setAlpha changed the paint's color, which getColor returns, so the fill style and
			// the full color are restored here.
			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(color);
		}

		// Reset so the next draw rebuilds the gradient, unless another brightness move clears it
		// first.
		gradientDirty = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is twice the 160 radius, and each half of the height gains 50 units for the
		// bar; at scale 1 that gives 320 by 420.
		setMeasuredDimension((int) (preference.scale * 160 * 2),
				(int) ((preference.scale * (160) + 50 * preference.scale) * 2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch coordinates are made relative to the ring center.
		float x = event.getX() - 160 * preference.scale;
		float y = event.getY() - 160 * preference.scale;
		int color;
		boolean inCenter = Math.sqrt(x * x + y * y) <= 60 * preference.scale;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			centerHit = inCenter;

			if (inCenter) {
				centerActive = true;
				invalidate();
				break;
			}
			// 未按中心圆时，按下即按移动处理选色

		case MotionEvent.ACTION_MOVE:
			// A gesture that started in the center only updates the highlight and never changes
			// the color.
			if (centerHit) {
				if (centerActive != inCenter) {
					centerActive = inCenter;
					invalidate();
				}
			} else if (x >= -160 * preference.scale & x <= 160 * preference.scale && y <= 200 * preference.scale
					&& y >= 160 * preference.scale) {
				// brightness gradient movement
				int a, r, g, b, c0, c1;
				float p;

				// The bar has two halves: the left blends black into the current color, and the
				// right blends it into white. At scale 1, x = -80 gives p = 0.5, halfway from
				// black to the color.
				if (x < 0) {
					c0 = brightnessColors[0];
					c1 = brightnessColors[1];
					p = (x + 160 * preference.scale) / (160 * preference.scale);
				} else {
					c0 = brightnessColors[1];
					c1 = brightnessColors[2];
					p = x / (160 * preference.scale);
				}

				a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
				r = interpolate(Color.red(c0), Color.red(c1), p);
				g = interpolate(Color.green(c0), Color.green(c1), p);
				b = interpolate(Color.blue(c0), Color.blue(c1), p);

				color = Color.argb(a, r, g, b); // 设置中心颜色，实时更新

				centerPaint.setColor(color);
				// Keeps the bar's gradient fixed while the drag continues, so p keeps meaning the
				// same point on the bar.
				gradientDirty = false;
				invalidate();
				
			} else if(y < 160*preference.scale) { // 选则色环 颜色
				// atan2 returns -PI..PI with y growing downward; a negative unit is wrapped by
				// adding 1, so -PI/2 becomes 0.75.
				float angle = (float) Math.atan2(y, x);

				// need to turn angle [-PI ... PI] into unit [0....1]
				float unit = angle / (2 * (float) Math.PI);
				if (unit < 0) {
					unit += 1;
				}

				color = colorAt(hueColors, unit);

				centerPaint.setColor(color);
				invalidate();
			} 
			break;

		case MotionEvent.ACTION_UP:
			if (centerHit) {
				invalidate();
			}
			break;
		}

		// Returning true for every event keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}
}
