/*
 * Holds drawables through its own GalleryAdapter, steps one item per fling, and draws a row of
 * indicator bitmaps along its bottom edge after normal drawing. Indicators appear only once
 * setBitmaps supplies both bitmaps, and the selected position uses the second one.
 */
package cn.com.lw.km.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

public class ImageGallery extends Gallery {
	
	
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	/**
	 * Width and height of each item view; -2 (wrap content) unless the size-taking constructor
	 * sets it.
	 */
	int itemSize = -2;
	
	public ImageGallery (Context context, int itemSize) {
		this(context, null);
		this.itemSize = itemSize;
	}
	
	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new GalleryAdapter(this));
	}

	public void setBitmaps(Bitmap normal, Bitmap selected) {
		normalBitmap = normal;
		selectedBitmap = selected;
	}
	
	public void setItemImage (Drawable image, int index) {
		GalleryAdapter adapter = (GalleryAdapter) getAdapter(); 
		// Modifies the adapter's current list in place, so that list must be mutable and already
		// hold an element at this index.
		adapter.getItems().set(index, image);
		adapter.notifyDataSetChanged();
	}
	
	public void setItems (List images) {
		GalleryAdapter adapter = (GalleryAdapter) getAdapter();
		adapter.setItems(images);
	}
	
	@Override
	public void draw (Canvas canvas) {
		super.draw(canvas);
		drawItems(canvas);
	}
	
	@Override
	public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Move by a single item per fling
		onKeyDown(isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT 
									   : KeyEvent.KEYCODE_DPAD_RIGHT, 
				  null);
		return true;
	}

	private boolean isFlingRight (MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
 	
	private void drawItems (Canvas canvas) {
		// Get number of items
		final int count = getAdapter().getCount();
		if (count <= 0 || normalBitmap == null||selectedBitmap == null) {
			return;
		}
		
		// Only the normal bitmap is measured, so the selected bitmap is placed in the same slot
		// size.
		final int itemW = normalBitmap.getWidth();
		final int itemH = normalBitmap.getHeight();
		
		final int space = 10;
		final int selectedIndex = getSelectedItemPosition();
		
		// Center the row of indicators at the bottom
		int left = (getWidth() - (itemW * count) - (space * (count - 1))) / 2;
 		// Indicators sit one space above the bottom. With a 480-pixel width, three 20-pixel
 		// bitmaps and 10-pixel spacing, left starts at (480 - 60 - 20) / 2 = 200.
 		int top  = getHeight() - itemH - space;
 		
 		// Draw items
 		for (int i=0; i<count; i++) {
 			// Draw the current item
 			if (i != selectedIndex) {
 				canvas.drawBitmap(normalBitmap, left, top, null);
 			} else {
 				canvas.drawBitmap(selectedBitmap, left, top, null); 
 			}
 			// Update offset 
 			left += (itemW + space);
 		}
	}
	
}
