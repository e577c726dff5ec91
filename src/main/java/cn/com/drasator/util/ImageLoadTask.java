/*
 * Runs on the handler's thread after a download: it loads the file as a Drawable and sets it on
 * the list row whose tag equals position.
 */
package cn.com.drasator.util;

import android.graphics.drawable.Drawable;

import java.io.File;

import cn.com.lw.km.ad.AppRowView;
import cn.com.lw.km.bitmap.FileBitmapLoader;

/**
 * 图片载入任务
 * 
 */
class ImageLoadTask implements Runnable {
	final int position;
	final File file;
	final IconDownloadCallback owner;

	/**
	 * 初始化
	 */
	ImageLoadTask(IconDownloadCallback owner, File file, int position) {
		this.owner = owner;
		this.file = file;
		this.position = position;
	}

	@Override
	public void run() {
		if (this.file != null && this.file.exists()) {
			Drawable drawable = FileBitmapLoader.loadDrawable(this.owner.adapter.context, this.file.getAbsolutePath());
			if (drawable != null && this.owner.adapter.listView != null) {
				// If that row has scrolled away or been recycled for another item, no view matches
				// and the icon is dropped.
				AppRowView v = (AppRowView) this.owner.adapter.listView.findViewWithTag(this.position);
				if (v != null) {
					v.setIcon(drawable);
				}
			}
		}
	}
}
