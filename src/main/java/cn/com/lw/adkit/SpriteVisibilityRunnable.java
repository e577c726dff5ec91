/*
 * If the app is on top, the sprite is shown with argument 0 when AdRequestTask's prompt flag is
 * set and hidden when it is clear. If the app is not on top, the sprite is hidden along with float
 * windows 1 and 2, skipping any window that getInstance returns as null.
 */
package cn.com.lw.adkit;

class SpriteVisibilityRunnable implements Runnable {
	final SpriteRefreshTask task;

	SpriteVisibilityRunnable(SpriteRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (AppUtils.isAppOnTop(task.context) == true) {
			if (AppUtils.isPromptShown(task.context) == true) {
				task.owner.showSprite(task.context, 0);
			} else {
				task.owner.hideSprite(task.context);
			}
		} else {
			task.owner.hideSprite(task.context);
			FloatWindow window = FloatWindow.getInstance(task.context, 1);
			if (window != null) {
				window.hide();
			}
			window = FloatWindow.getInstance(task.context, 2);
			if (window != null) {
				window.hide();
			}
		}
	}
}
