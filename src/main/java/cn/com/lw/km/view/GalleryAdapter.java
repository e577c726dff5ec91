/*
 * Supplies the gallery's drawables as image views sized to the gallery's item size. It reuses
 * recycled views, and setItems replaces the whole list.
 */
package cn.com.lw.km.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {

	/**
	 * Raw list of Drawables. getView casts each element, so any other type fails when it is
	 * displayed.
	 */
	List items = new ArrayList();
	
	final ImageGallery gallery;
	
	GalleryAdapter (ImageGallery gallery) {
		this.gallery = gallery;
	}
	
	public List getItems() {
		return items;
	}
	
	public void setItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView view = null;
		
		if (convertView == null) {
			view = new ImageView(gallery.getContext());
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// itemSize stays -2 (wrap content) unless ImageGallery's size-taking constructor set
			// it.
			view.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize, gallery.itemSize));
		} else {
			view = (ImageView) convertView;
		}
		
		Drawable item = (Drawable) items.get(position);
		view.setImageDrawable(item);
		return view;
	}

}
