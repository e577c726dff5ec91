/*
 * Adds, removes and moves the floating icon on the given looper. The added flag gates each
 * message: 110 adds only when the icon is absent, while 111 removes and 122 moves only when it is
 * present. Repeated or out-of-order messages are therefore ignored. One LayoutParams object is
 * reused, so the last position survives a remove and a later add.
 */
package com.nd.dianjin.other;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 悬浮图标的显示(110)、移除(111)与移动(122)
 */
class FloatHandler extends Handler {

	final FloatWindowManager manager;
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private boolean added = false;

	FloatHandler(FloatWindowManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
		// From API 26 the phone window type can no longer be used for overlays, so the overlay
		// type is chosen there instead.
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void handleMessage(Message msg) {
		WindowManager windowManager = (WindowManager) manager.appContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		if (msg.what == 110 && !added) {
			// Only the first show sets the start position, at the left edge and a third of value
			// [1]: 1920 gives y 640.
			if (manager.consumeFirstSetFlag()) {
				params.x = 0;
				params.y = DeviceInfo.getScreenSize(manager.appContext)[1] / 3;
			}
			windowManager.addView(manager.floatView, params);
			added = true;
		} else if (msg.what == 111 && added) {
			windowManager.removeView(manager.floatView);
			added = false;
		} else if (msg.what == 122 && added) {
			// msg.obj must be a Point holding the new top-left position.
			params.x = ((Point) msg.obj).x;
			params.y = ((Point) msg.obj).y;
			windowManager.updateViewLayout(manager.floatView, params);
		}
	}
}
