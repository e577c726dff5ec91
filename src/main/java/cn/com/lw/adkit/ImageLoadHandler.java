package cn.com.lw.adkit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.adk.c.BitmapLoader;

class ImageLoadHandler extends Handler {
	
	final BannerView layout;
	
	ImageLoadHandler(final BannerView layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message message) {
		final Bundle data = message.getData();
		final int tag = data.getInt("tag");
		final String filePath = data.getString("filePath");
		if(filePath != null) {
			Bitmap bitmap = BitmapLoader.loadBitmap(layout.context, filePath);
			if(bitmap != null) {
				Drawable drawable = BitmapDrawables.toDrawable(layout.context, bitmap);
				for(int index = 0; index < layout.imageViews.size(); index++) {
					if(tag == index) {
						((ImageView) layout.imageViews.get(index)).setImageDrawable(drawable);
						return;
					}
				}
			}
		}
	}
	
}
