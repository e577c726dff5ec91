/*
 * Posted by AdRequestTask after a successful load; asks the KAM singleton to show its sprite with
 * the request's context and argument 1.
 */
package cn.com.lw.adkit;

class ShowSpriteTask implements Runnable {
	final AdRequestTask owner;

	ShowSpriteTask(AdRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		KAM.getInstance().showSprite(owner.context, 1);
	}
}
