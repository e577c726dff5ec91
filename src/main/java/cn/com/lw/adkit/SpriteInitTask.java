/*
 * Creates or refreshes the KAM owner's side and free sprite windows, each only when its show flag
 * is set, using the application context. On first creation a window also gets its saved placement.
 * The side window is docked when kuzaiSide is false or kuzaiY is not -1, and the free window is
 * moved when either kuxuanX or kuxuanY is not -1. Later runs only fetch the instance again and
 * refresh its config for the given position.
 */
package cn.com.lw.adkit;

import android.content.Context;

class SpriteInitTask implements Runnable {
	final KAM owner;
	final Context context;
	final int position;

	SpriteInitTask(KAM owner, Context context, int position) {
		this.owner = owner;
		this.context = context;
		this.position = position;
	}

	@Override
	public void run() {
		Context applicationContext = context.getApplicationContext();
		if (owner.showSide) {
			if (owner.side == null) {
				owner.side = SpriteWindow.getInstance(applicationContext, 0);
				owner.side.refreshConfig(position);
				if (!owner.kuzaiSide || owner.kuzaiY != -1) {
					owner.side.dockToEdge(owner.kuzaiSide, owner.kuzaiY);
				}
			} else {
				owner.side = SpriteWindow.getInstance(applicationContext, 0);
				owner.side.refreshConfig(position);
			}
		}
		if (owner.showFree) {
			if (owner.free == null) {
				owner.free = SpriteWindow.getInstance(applicationContext, 1);
				owner.free.refreshConfig(position);
				if ((owner.kuxuanX != -1) || (owner.kuxuanY != -1)) {
					owner.free.setPosition(owner.kuxuanX, owner.kuxuanY);
				}
			} else {
				owner.free = SpriteWindow.getInstance(applicationContext, 1);
				owner.free.refreshConfig(position);
			}
		}
	}
}
