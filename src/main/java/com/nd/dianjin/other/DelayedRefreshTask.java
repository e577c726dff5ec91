/*
 * Runs a pull refresh later, passing the adapter's current row count to the controller.
 */
package com.nd.dianjin.other;

class DelayedRefreshTask implements Runnable {

	final OfferAppListController owner;

	DelayedRefreshTask(OfferAppListController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.refreshAppList(owner.getAdapter().getCount());
	}
}
