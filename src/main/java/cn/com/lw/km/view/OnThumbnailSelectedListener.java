/*
 * Callback receiving the zero-based index of a tapped thumbnail in ThumbnailRow.
 */
package cn.com.lw.km.view;

public interface OnThumbnailSelectedListener {

	public void onSelected(int index);
	
}
