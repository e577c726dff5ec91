/*
 * Timer task that posts 110 to the manager's handler when the manager is visible, the app is on
 * top and the offer activity is not, otherwise 111.
 */
package com.nd.dianjin.other;

import java.util.TimerTask;

/**
 * 每秒检查: 本应用在前台、推荐墙不在前台且未被隐藏时显示悬浮图标
 */
class RefreshTask extends TimerTask {

	final FloatWindowManager manager;

	RefreshTask(FloatWindowManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		boolean show = manager.visible && manager.isAppOnTop(manager.appContext)
				&& !manager.isOfferActivityOnTop(manager.appContext);
		manager.handler.sendEmptyMessage(show ? 110 : 111);
	}
}
