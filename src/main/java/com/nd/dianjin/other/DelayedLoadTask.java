package com.nd.dianjin.other;

/**
 * 加载下一页
 */
class DelayedLoadTask implements Runnable {

	final OfferAppListController owner;

	DelayedLoadTask(OfferAppListController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Posting this Runnable delays loadNextPage until the queue reaches it.
		owner.loadNextPage();
	}
}
