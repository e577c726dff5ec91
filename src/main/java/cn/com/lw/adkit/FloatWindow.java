package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.lw.adk.c.BitmapDrawables;

/**
 * 拖动精灵时出现的两个落点窗口：1 屏幕上方的叶子（放上去清理内存），2 屏幕下方的垃圾桶（放上去移除精灵）。
 * 各自加入 WindowManager，开始时隐藏。
 */
public class FloatWindow extends FrameLayout {
	/**
	 * Set true when either window is added, and never reset, not even by recycle.
	 */
	static boolean windowAdded = false;
	private static FloatWindow headInstance;
	private static FloatWindow closeInstance;
	private static WindowManager windowManager;
	private int type;
	private ImageView iconView;
	private WindowManager.LayoutParams params;

	/**
	 * Type 1 is the leaf; any other value returns the trash window. Both are built on the
	 * application context.
	 */
	public static FloatWindow getInstance(Context context, int type) {
		if (type == 1) {
			if (headInstance == null)
				headInstance = new FloatWindow(context.getApplicationContext(), 1);
			return headInstance;
		}
		if (closeInstance == null)
			closeInstance = new FloatWindow(context.getApplicationContext(), 2);
		return closeInstance;
	}

	private FloatWindow(Context context, int type) {
		super(context);
		this.type = type;
		// Static and overwritten by each construction; recycle removes both windows through it.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		iconView = new ImageView(context);
		hideIconView();
		addView(iconView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Rect r = getRect(type);
		// NOT_TOUCHABLE lets touches reach the sprite. SpriteWindow hit-tests these zones itself
		// against getRect.
		params = new WindowManager.LayoutParams(r.width(), r.height(), WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.RGBA_8888);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = r.left;
		params.y = r.top;
		setVisibility(View.GONE);
		windowManager.addView(this, params);
		windowAdded = true;
	}

	/** 落点在屏幕上的范围：叶子在上方正中，垃圾桶在下方正中 */
	public Rect getRect(int zone) {
		int size = AppUtils.dpToPx(getContext(), 80);
		int margin = AppUtils.dpToPx(getContext(), 40);
		int x = (windowManager.getDefaultDisplay().getWidth() - size) / 2;
		int y = zone == 1 ? margin : windowManager.getDefaultDisplay().getHeight() - size - margin;
		return new Rect(x, y, x + size, y + size);
	}

	public void show() {
		// Cancels any fade from fadeHeadView that is still running.
		iconView.clearAnimation();
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
		hideIconView();
	}

	/** 精灵进入落点：高亮 */
	public void updateIconView() {
		iconView.setImageDrawable(BitmapDrawables.getDrawable(getContext(), type == 1 ? 21 : 51));
	}

	public void hideIconView() {
		iconView.setImageDrawable(BitmapDrawables.getDrawable(getContext(), type == 1 ? 22 : 50));
	}

	/** 精灵放在落点上：落点淡出 */
	public void fadeHeadView() {
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(900);
		iconView.startAnimation(fade);
	}

	public void updateHeadView() {
		updateIconView();
		fadeHeadView();
	}

	static void recycle() {
		// After removal the statics are nulled, so the next getInstance builds and adds fresh
		// windows.
		for (FloatWindow window : new FloatWindow[] { headInstance, closeInstance }) {
			if (window != null)
				windowManager.removeView(window);
		}
		headInstance = null;
		closeInstance = null;
	}
}
