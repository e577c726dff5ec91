/*
 * Handles a tap on an offer row's info area: it toggles that row's expanded detail bar in the
 * adapter, then asks the list controller to redraw.
 */
package com.nd.dianjin.other;

class AppItemClickHandler implements OfferAppAdapter.OnAppItemClickListener {
	final OfferAppListController owner;
	private final OfferAppAdapter adapter;

	AppItemClickHandler(OfferAppListController owner, OfferAppAdapter adapter) {
		this.owner = owner;
		this.adapter = adapter;
	}

	@Override
	public void onAppItemClick(int position) {
		Logger.debug("OfferAppActivity", "listAdapter.setOnAppItemClickListener");
		adapter.toggleExpanded(position);
		owner.notifyAdapterChanged(this.adapter);
	}
}
