/*
 * A horizontally scrolling row of image thumbnails. Each thumbnail is tagged with its index, and a
 * click passes that index to an OnItemClickListener to open a gallery.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 详情页中横向排列的截图，点击一张打开大图浏览。
 */
class ImageStrip extends HorizontalScrollView implements View.OnClickListener {
	private LinearLayout row;
	private OnItemClickListener listener;

	ImageStrip(Context context) {
		super(context);
		row = new LinearLayout(context);
		addView(row);
	}

	void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the whole row, so an earlier setItemBitmap change is lost when this is called
	 * again.
	 */
	void setBitmaps(List<Bitmap> bitmaps) {
		row.removeAllViews();
		int padding = AppUtils.dpToPx(getContext(), 4);
		for (int i = 0; i < bitmaps.size(); i++) {
			ImageView view = new ImageView(getContext());
			view.setPadding(padding, padding, padding, padding);
			view.setImageBitmap(bitmaps.get(i));
			// The list position is stored as the tag so onClick can recover which thumbnail was
			// tapped.
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(this);
			row.addView(view);
		}
	}

	/**
	 * index must be an existing child position from the last setBitmaps call.
	 */
	void setItemBitmap(Bitmap bitmap, int index) {
		((ImageView) row.getChildAt(index)).setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		// setOnItemClickListener must have been called before any thumbnail is clicked.
		listener.showGallery(((Integer) v.getTag()).intValue());
	}
}
