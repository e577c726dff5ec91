/*
 * Custom view that draws a 3×3 pattern grid in two modes. In mode 0 it draws over a lock screen
 * showing the wallpaper, time, date, battery status and operator taken from the activity's
 * LockScreenView. In mode 1 it draws a hint, a button and a divider above the grid. init reads the
 * screen size and status-bar height, decodes the bitmaps, and computes the layout and the hit
 * rects. Outside code writes touchX, touchY, touching, selectedPoints and error, and onDraw
 * renders from them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;

import cn.com.lw.LockScreenActivity;
import cn.com.lw.MazeActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LockPatternView extends View {
	/** 正在被触摸 */
	public boolean touching;

	int screenWidth;

	int screenHeight;

	/**
	 * Read from the internal dimension resource; it stays 0 if that reflection fails.
	 */
	public int statusBarHeight;

	/**
	 * 0 draws the lock screen, 1 the pattern-entry screen; any other value draws nothing.
	 */
	int mode;

	Context context;

	/** X触摸位置 */
	public float touchX;

	/** Y触摸位置 */
	public float touchY;

	/**
	 * Y of the divider under the header, equal to topOffset minus margin.
	 */
	public float footerY;

	/**
	 * Equal gap between columns and between the grid and both screen edges.
	 */
	float margin;

	/**
	 * Y of the grid's top row; the grid is anchored to the bottom of the screen.
	 */
	float topOffset;

	Bitmap defaultPoint;

	Bitmap touchedPoint;

	Bitmap redPoint;

	Bitmap greenPoint;

	Bitmap normalPoint;

	Bitmap redTrail;

	Bitmap greenTrail;

	Bitmap nextButton;

	Bitmap currentDot;

	Bitmap currentPoint;

	Bitmap currentTrail;

	/**
	 * Width of the default point bitmap, used as the cell size.
	 */
	int dotSize;

	Paint linePaint;

	Paint dividerPaint;

	Paint titlePaint;

	/**
	 * Nine hit rects; index i is column i/3 and row i%3, so indices 0, 1, 2 run down the first
	 * column.
	 */
	public List pointRects = new ArrayList();

	/**
	 * Integer indices into pointRects, in the order they were selected.
	 */
	public List selectedPoints = new ArrayList();

	public boolean error;

	public String savedPassword;

	public String secondaryPassword;

	public String hintText;

	public int pressedIndex;

	public int failedAttempts;

	public AppHelper resourceHelper;

	public String passwordType;

	Display display;

	/**
	 * The host activity's own list; every decoded bitmap is appended to it so the activity holds
	 * them all.
	 */
	List bitmapList;

	public Bitmap leftButton;

	public Bitmap rightButton;

	public Bitmap unavailableButton;

	public Bitmap finalButton;

	public Bitmap availableButton;

	/**
	 * Hit area matching where drawMaze draws the buttons: centred horizontally, with its centre at
	 * 3/4 of footerY.
	 */
	public Rect buttonRect;

	LockScreenView lockScreenView;

	public LockPatternView(Context context, int mode) {
		super(context);
		this.context = context;
		this.mode = mode;
		init();
	}

	/**
	 * Returns the direction in degrees; atan covers -90 to 90, and 180 is added when the target
	 * lies to the left. For example, (0,0) to (-1,0) gives 180, and (0,0) to (0,1) divides by zero
	 * to +Infinity, giving 90 (pointing down on screen).
	 */
	private float angleBetween(float[] sourcePos, float[] targetPos) {
		double angle = (180 * Math.atan((targetPos[1] - sourcePos[1])
				/ (targetPos[0] - sourcePos[0]))) / Math.PI;
		if (targetPos[0] - sourcePos[0] < 0) {
			angle += 180;
		}
		return (float) angle;
	}

	/**
	 * Drawing order: wallpaper, text, connecting lines, the line to the finger, dots, then trail
	 * images on top.
	 */
	private void drawLockScreen(Canvas canvas) {
		// Centres a wider wallpaper; a 960 px image on a 480 px screen is drawn at x = -240.
		float l1 = (float) ((lockScreenView.wallpaper.getWidth() - screenWidth) / 2.0);
		canvas.drawBitmap(lockScreenView.wallpaper, -l1, 0f, null);
		canvas.drawText(lockScreenView.timeFormat.format(new Date()),
				scale(20), scale(160), lockScreenView.timePaint);
		canvas.drawText(lockScreenView.dateFormat.format(new Date()),
				scale(20), scale(220), lockScreenView.datePaint);
		canvas.drawText(lockScreenView.batteryStatus, scale(20), scale(260),
				lockScreenView.datePaint);

		canvas.drawText(lockScreenView.simOperator, scale(340), scale(60),
				lockScreenView.datePaint);

		for (int i = 1; i < selectedPoints.size(); i++) {
			canvas.drawLine(((Rect) pointRects.get((Integer) selectedPoints
					.get(i - 1))).exactCenterX(),
					((Rect) pointRects.get((Integer) selectedPoints
							.get(i - 1))).exactCenterY(), ((Rect) pointRects
							.get((Integer) selectedPoints.get(i)))
							.exactCenterX(), ((Rect) pointRects
							.get((Integer) selectedPoints.get(i))).exactCenterY(),
					linePaint);
		}

		// While the finger is down, a line stretches from the last selected cell to the touch
		// point.
		if (touching) {
			int lastSelectedIndex = selectedPoints.size();
			if (lastSelectedIndex > 0) {
				Rect lastRect = (Rect) pointRects.get((Integer) selectedPoints
						.get(lastSelectedIndex - 1));
				canvas.drawLine(lastRect.exactCenterX(), lastRect.exactCenterY(),
						touchX, touchY, linePaint);
			}
		}

		// Selected cells with error set show red; selected cells without it show green, with the
		// touched overlay while the finger is down; unselected cells show the normal dot.
		for (int i = 0; i <= 8; i++) {
			int rectX = i / 3;
			int rectY = i % 3;
			float leftX = margin + rectX * (dotSize + margin);
			float topY = topOffset + rectY * (dotSize + margin);
			boolean contains = false;
			for (int j = 0; j < selectedPoints.size(); j++) {
				if (i == (Integer) selectedPoints.get(j))
					contains = true;
			}
			if (contains) {
				if (error) {
					currentDot = redPoint;
					currentPoint = defaultPoint;
				} else {
					currentDot = greenPoint;
					if (touching) {
						currentPoint = touchedPoint;
					} else {
						currentPoint = defaultPoint;
					}
				}
			} else {
				currentDot = normalPoint;
				currentPoint = defaultPoint;
			}
			canvas.drawBitmap(currentDot, leftX, topY, null);
			canvas.drawBitmap(currentPoint, leftX, topY, null);
		}

		if (error) {
			currentTrail = redTrail;
		} else {
			currentTrail = greenTrail;
		}

		// One trail image per segment, rotated by angle + 90 about the start cell's centre;
		// subtracting dotSize/4 from the inset hit rect gives back the cell's top-left corner.
		for (int i = 1; i < selectedPoints.size(); i++) {
			Rect lastRect = ((Rect) pointRects
					.get((Integer) selectedPoints.get(i - 1)));
			Rect currentRect = ((Rect) pointRects.get((Integer) selectedPoints
					.get(i)));
			float[] sourcePos = { lastRect.exactCenterX(),
					lastRect.exactCenterY() };
			float[] targetPos = { currentRect.exactCenterX(),
					currentRect.exactCenterY() };
			canvas.save();

			float angle = angleBetween(sourcePos, targetPos);
			canvas.rotate(angle + 90, lastRect.exactCenterX(),
					lastRect.exactCenterY());

			canvas.drawBitmap(currentTrail, lastRect.left - dotSize / 4,
					lastRect.top - dotSize / 4, null);
			canvas.restore();
		}
	}

	/**
	 * Grid drawing matches drawLockScreen, but the header holds the hint at footerY/3, the button
	 * and the divider at footerY.
	 */
	private void drawMaze(Canvas canvas) {
		canvas.drawText(hintText, screenWidth / 2, footerY / 3, titlePaint);
		int buttonX = screenWidth / 2 - leftButton.getWidth() / 2;
		float buttonY = 3.0F * (float) footerY / 4F - leftButton
				.getHeight() / 2;
		canvas.drawBitmap(leftButton, buttonX, buttonY, null);
		// rightButton is drawn at the same spot, on top of leftButton.
		canvas.drawBitmap(rightButton, buttonX, buttonY, null);
		canvas.drawLine(0.0F, footerY, screenWidth, footerY, dividerPaint);

		for (int i = 1; i < selectedPoints.size(); i++) {
			canvas.drawLine(((Rect) pointRects.get((Integer) selectedPoints
					.get(i - 1))).exactCenterX(),
					((Rect) pointRects.get((Integer) selectedPoints
							.get(i - 1))).exactCenterY(), ((Rect) pointRects
							.get((Integer) selectedPoints.get(i)))
							.exactCenterX(), ((Rect) pointRects
							.get((Integer) selectedPoints.get(i))).exactCenterY(),
					linePaint);
		}

		if (touching) {
			int lastSelectedIndex = selectedPoints.size();
			if (lastSelectedIndex > 0) {
				Rect lastRect = (Rect) pointRects.get((Integer) selectedPoints
						.get(lastSelectedIndex - 1));
				canvas.drawLine(lastRect.exactCenterX(), lastRect.exactCenterY(),
						touchX, touchY, linePaint);
			}
		}

		for (int i = 0; i <= 8; i++) {
			int rectX = i / 3;
			int rectY = i % 3;
			float leftX = margin + rectX * (dotSize + margin);
			float topY = topOffset + rectY * (dotSize + margin);
			boolean contains = false;
			for (int j = 0; j < selectedPoints.size(); j++) {
				if (i == (Integer) selectedPoints.get(j))
					contains = true;
			}
			if (contains) {
				if (error) {
					currentDot = redPoint;
					currentPoint = defaultPoint;
				} else {
					currentDot = greenPoint;
					if (touching) {
						currentPoint = touchedPoint;
					} else {
						currentPoint = defaultPoint;
					}
				}
			} else {
				currentDot = normalPoint;
				currentPoint = defaultPoint;
			}
			canvas.drawBitmap(currentDot, leftX, topY, null);
			canvas.drawBitmap(currentPoint, leftX, topY, null);
		}

		if (error) {
			currentTrail = redTrail;
		} else {
			currentTrail = greenTrail;
		}

		for (int i = 1; i < selectedPoints.size(); i++) {
			Rect lastRect = ((Rect) pointRects
					.get((Integer) selectedPoints.get(i - 1)));
			Rect currentRect = ((Rect) pointRects.get((Integer) selectedPoints
					.get(i)));
			float[] sourcePos = { lastRect.exactCenterX(),
					lastRect.exactCenterY() };
			float[] targetPos = { currentRect.exactCenterX(),
					currentRect.exactCenterY() };
			canvas.save();

			float angle = angleBetween(sourcePos, targetPos);
			canvas.rotate(angle + 90, lastRect.exactCenterX(),
					lastRect.exactCenterY());

			canvas.drawBitmap(currentTrail, lastRect.left - dotSize / 4,
					lastRect.top - dotSize / 4, null);
			canvas.restore();
		}
	}

	/**
	 * Maps a length from a 480 px design width to this screen; at 720 px, scale(20) = 30.
	 */
	float scale(float input) {
		return (float) (screenWidth * input / 480.0D);
	}

	/**
	 * Called from the constructor; context must be an Activity, and a LockScreenActivity for mode
	 * 0 or a MazeActivity for mode 1, because of the casts.
	 */
	public void init() {
		resourceHelper = new AppHelper(context);

		// Stored pattern, keyed by the "password" string resource; it defaults to an empty string.
		savedPassword = resourceHelper.prefs.getString(context
				.getString(resourceHelper.getResourceId("string", "password")),
				"");

		display = ((Activity) (context)).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		if (mode == 0) {
			bitmapList = ((LockScreenActivity) (context)).bitmaps;
		}else if (mode == 1) {
			bitmapList = ((MazeActivity) (context)).bitmaps;
		}
		
		try {
			Class resourceClass = Class.forName("com.android.internal.R$dimen");
			Object resourceObject = resourceClass.newInstance();
			int statusBarHeightId = Integer.parseInt(resourceClass.getField(
					"status_bar_height").get(resourceObject).toString());
			statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		defaultPoint = BitmapFactory.decodeResource(getResources(),
				resourceHelper.getResourceId("drawable", "lock_default"));
		bitmapList.add(defaultPoint);

		touchedPoint = BitmapFactory.decodeResource(getResources(),
				resourceHelper.getResourceId("drawable", "lock_touched"));
		bitmapList.add(touchedPoint);

		redPoint = BitmapFactory.decodeResource(getResources(),
				resourceHelper.getResourceId("drawable", "lock_point_red"));
		bitmapList.add(redPoint);

		greenPoint = BitmapFactory.decodeResource(getResources(),
				resourceHelper.getResourceId("drawable", "lock_point_green"));
		bitmapList.add(greenPoint);

		normalPoint = BitmapFactory
				.decodeResource(getResources(), resourceHelper.getResourceId(
						"drawable", "lock_point_default"));
		bitmapList.add(normalPoint);

		redTrail = BitmapFactory.decodeResource(getResources(),
				resourceHelper.getResourceId("drawable", "lock_red"));
		bitmapList.add(redTrail);

		greenTrail = BitmapFactory.decodeResource(getResources(),
				resourceHelper.getResourceId("drawable", "lock_green"));
		bitmapList.add(greenTrail);

		dotSize = defaultPoint.getWidth();
		// With a 480 px screen and a 120 px dot, margin = (480 - 360) / 4 = 30.
		margin = (screenWidth - dotSize * 3) / 4F;
		// With an 800 px screen, a 38 px status bar and those sizes: 800 - 3 × 150 - 38 = 312.
		topOffset = screenHeight - (dotSize + margin) * 3f - statusBarHeight
				;
		currentPoint = defaultPoint;
		currentDot = normalPoint;
		currentTrail = greenTrail;
		for (int i = 0; i <= 8; i++) {
			int rectX = i / 3;
			int rectY = i % 3;
			float leftX = margin + rectX * (dotSize + margin);
			float topY = topOffset + rectY * (dotSize + margin);
			// The hit rect is the middle half of the cell; a cell at leftX 30 with a 120 px dot
			// gives x from 60 to 120.
			pointRects.add(new Rect((int) leftX + dotSize / 4, (int) topY + dotSize / 4,
					(int) (leftX + dotSize * 3 / 4),
					(int) (topY + dotSize * 3 / 4)));
		}

		linePaint = new Paint();
		linePaint.setColor(0xFFDADADA);
		linePaint.setStrokeWidth(dotSize / 4);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);

		switch (mode) {
		case 0:
			lockScreenView = ((LockScreenActivity) (context)).lockView;
			// no break: the lock screen mode also sets up the pattern-setting fields
		case 1:
			passwordType = resourceHelper.prefs.getString(context
					.getString(resourceHelper.getResourceId("string",
							"passwordType")), "0");
			// Asks for the old pattern when the saved pattern starts with "maze" or the type ends
			// with "1"; otherwise it asks for a new one.
			if (savedPassword.startsWith("maze")
					|| passwordType.endsWith("1")) {
				hintText = "请输入旧的解锁密码图案";
			} else {
				hintText = "请输入新的解锁密码图案";
			}
			titlePaint = new Paint();
			titlePaint.setTextAlign(Paint.Align.CENTER);
			titlePaint.setColor(Color.WHITE);
			titlePaint.setTextSize(scale(30));
			footerY = topOffset - margin;
			dividerPaint = new Paint();
			dividerPaint.setColor(0xFFDADADA);
			availableButton = BitmapFactory
					.decodeResource(getResources(), resourceHelper
							.getResourceId("drawable",
									"lock_button_available"));
			bitmapList.add(availableButton);
			unavailableButton = BitmapFactory.decodeResource(getResources(),
					resourceHelper.getResourceId("drawable",
							"lock_button_unavailable"));
			bitmapList.add(unavailableButton);
			// The left button starts in its unavailable image, and the right button starts as
			// "next".
			leftButton = unavailableButton;
			buttonRect = new Rect(screenWidth / 2 - leftButton.getWidth() / 2,
					(int) (3.0F * (float) footerY / 4F - leftButton
							.getHeight() / 2), screenWidth / 2
							+ leftButton.getWidth() / 2, (int) (3.0F
									* (float) footerY / 4F + leftButton.getHeight() / 2));
			nextButton = BitmapFactory.decodeResource(getResources(),
					resourceHelper.getResourceId("drawable", "lock_button_next"));
			bitmapList.add(nextButton);
			finalButton = BitmapFactory.decodeResource(getResources(),
					resourceHelper.getResourceId("drawable", "lock_button_final"));
			bitmapList.add(finalButton);
			rightButton = nextButton;
			break;
		default:
			break;
		}

	}

	/**
	 * Picks the drawing routine by mode.
	 */
	protected void onDraw(Canvas canvas) {
		switch (mode) {
		case 0:
			drawLockScreen(canvas);
			break;
		case 1:
			drawMaze(canvas);
			break;
		default:
			break;
		}
	}
}
