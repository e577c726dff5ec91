/*
 * A horizontal strip of at most two weighted thumbnails, each tagged with its index so clicks
 * reach the listener through ThumbnailClickListener. setImages adds views without removing
 * existing ones, so clear should come first. setImage later swaps a thumbnail by index.
 */
package cn.com.lw.km.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import cn.com.drasator.util.AppUtils;

public class ThumbnailRow extends LinearLayout {
	
	private Context context;
	
	OnThumbnailSelectedListener listener = null;
	
	private ImageView imageView;
	
	public ThumbnailRow(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(0xffececec);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void clear() {
		removeAllViews();
	}
	
	public void setImage(Drawable image, int index) {
		// Indexes above 1 are ignored to match the two views setImages creates; a lower index
		// still needs a child that already exists.
		if (index > 1) return;
		ImageView view = (ImageView) getChildAt(index);
		view.setImageDrawable(image);
	}
	
	public void setListener(OnThumbnailSelectedListener listener) {
		this.listener = listener;
	}
	
	public void setImages(List images) {
		// At most two thumbnails are shown
		for (int i=0; i<images.size(); i++) {
			if (i > 1) return;
			imageView = new ImageView(context);
			Drawable drawable = (Drawable)images.get(i);
			imageView.setImageDrawable(drawable);
			imageView.setTag(i);
			// Height follows the drawable's intrinsic height; weight 1 shares spare width evenly
			// between the thumbnails.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, drawable.getIntrinsicHeight());
			params.weight = 1;
			params.rightMargin = params.leftMargin = AppUtils.dipToPx(context, 3);
			params.topMargin = params.bottomMargin = AppUtils.dipToPx(context, 3);
			addView(imageView, params);
			imageView.setOnClickListener(new ThumbnailClickListener(this));
		}
	}
}
