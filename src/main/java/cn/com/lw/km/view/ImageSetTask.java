/*
 * Runs on the view's handler thread to decode the downloaded file and show it, unless the view has
 * since been pointed at another path.
 */
package cn.com.lw.km.view;

import android.graphics.drawable.Drawable;

import java.io.File;

import cn.com.lw.km.bitmap.FileBitmapLoader;

class ImageSetTask implements Runnable {
	
	final File file;
	final ImageLoadCallback owner;
	
	ImageSetTask (ImageLoadCallback owner, File file) {
		this.owner = owner;
		this.file = file;
	}
	
	@Override
	public void run() {
        // Only show the image if the view still expects this file
        if (file != null && file.exists() && owner.imageView.imagePath.equals(file.getPath()) ) {
            // A null drawable leaves the current image unchanged.
            Drawable image = FileBitmapLoader.loadDrawable(owner.imageView.context, file.getAbsolutePath());
            if (image != null) {
            	owner.imageView.setImageDrawable(image);
            }
        }
	}
	
}
