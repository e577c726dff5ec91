/*
 * Shows an image from a local file, decoding it at once when the file exists and otherwise
 * downloading it. The download callback posts the result back through the handler created here,
 * which is bound to the thread that constructed the view.
 */
package cn.com.lw.km.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;

import cn.com.lw.km.bitmap.FileBitmapLoader;
import cn.com.lw.km.download.AssetDownloader;

public class AsyncImageView extends ImageView {

    Handler handler;
    Context context;
    
    /**
     * Path last requested. ImageSetTask applies a finished download only while its path still
     * equals this one, so results for an earlier request are dropped.
     */
    String imagePath = "";
    
    public AsyncImageView(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();
    }
    
    public void setImageResourceId(int id) {
        setImageResource(id);
    }
    
    public void loadImage(String url, File file) {
        if (file == null)
            return;
    	imagePath = file.getPath();
        if (file.exists()) {
            // Use the cached image
            Drawable image = FileBitmapLoader.loadDrawable(context, file.getAbsolutePath());
            if (image != null) {
                setImageDrawable(image);
            }
        } else {
            // Download the image
            downloadImage(url, file);
        }
    }
    
    public void downloadImage(String url, File target) {
        AssetDownloader.getInstance().download(context, url, 1, new ImageLoadCallback(this), target);
    }
    
}
