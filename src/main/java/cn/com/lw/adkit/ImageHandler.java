/*
 * Places downloaded images on the handler's thread. Each message carries a tag and a filePath, and
 * the file is decoded with BitmapLoader. Tag -1 sets the owner's icon, while tags 0..fileCount-1
 * fill the matching capture slot. Messages without a path, files that fail to decode, a missing
 * contentView and out-of-range tags are all ignored.
 */
package cn.com.lw.adkit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.lw.adk.c.BitmapLoader;

class ImageHandler extends Handler {
  final ContentLoader owner;
  ImageHandler(ContentLoader owner) {
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message msg) {
    Bundle bundle = msg.getData();
    int tag = bundle.getInt("tag");
    String filePath = bundle.getString("filePath");
    if (filePath != null) {
      Bitmap bitmap = BitmapLoader.loadBitmap(owner.activity, filePath);
      if (bitmap != null && owner.contentView != null) {
        if (tag == -1) {
          owner.contentView.setIcon(bitmap);
        } else if (tag > -1 && tag < owner.fileCount) {
          owner.contentView.addImage(bitmap, tag);
        }
      }
    }
  }
}
