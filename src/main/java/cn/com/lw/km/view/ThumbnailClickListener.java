/*
 * Forwards the clicked view's Integer tag to the row's listener, which must be set before any
 * click.
 */
package cn.com.lw.km.view;

import android.view.View;

class ThumbnailClickListener implements View.OnClickListener {

	final ThumbnailRow row;
	
	ThumbnailClickListener(ThumbnailRow row) {
		this.row = row;
	}
	
	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		row.listener.onSelected(index);		
	}
	
}
