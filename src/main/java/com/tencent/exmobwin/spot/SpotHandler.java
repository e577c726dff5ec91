/*
 * Handler bound to the main looper, so messages sent to it run on the UI thread. Handling each
 * message only logs its what code.
 */
package com.tencent.exmobwin.spot;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.exmobwin.core.TLog;

/**
 * 交给插件的Handler，插件经它在主线程中执行
 *
 */
class SpotHandler extends Handler {

	SpotHandler(SpotPluginManager manager) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		TLog.log("SpotHandler", "message from spot plugin: " + msg.what);
	}
}
