package cn.com.lw.adk.u;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏浏览截图的画廊。未取到的图显示占位图。
 */
public class ImageGallery extends Gallery {
	private final List<Bitmap> items = new ArrayList<Bitmap>();
	private final int itemSize;
	private Bitmap placeholder;
	private final BaseAdapter adapter = new ImageAdapter();

	public ImageGallery(Context context, int itemSize) {
		super(context);
		this.itemSize = itemSize;
		setAdapter(adapter);
	}

	public void setPlaceholders(Bitmap loading, Bitmap failed) {
		this.placeholder = loading;
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		items.clear();
		items.addAll(bitmaps);
		adapter.notifyDataSetChanged();
	}

	public void setItemBitmap(Bitmap bitmap, int index) {
		if (index >= 0 && index < items.size()) {
			items.set(index, bitmap);
			adapter.notifyDataSetChanged();
		}
	}

	private class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			view.setLayoutParams(new Gallery.LayoutParams(itemSize, LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Bitmap bitmap = items.get(position);
			view.setImageBitmap(bitmap != null ? bitmap : placeholder);
			return view;
		}
	}
}
