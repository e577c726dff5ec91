/*
 * Receives a finished download and posts an ImageSetTask to the view's handler, so the image is
 * applied on that handler's thread.
 */
package cn.com.lw.km.view;

import java.io.File;

import cn.com.lw.km.download.DownloadCallback;

class ImageLoadCallback implements DownloadCallback {

	final AsyncImageView imageView;
	
	ImageLoadCallback (AsyncImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onDownloaded(int category, File file) {
		imageView.handler.post(new ImageSetTask(this, file));
	}
	
}
