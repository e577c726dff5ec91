/*
 * Handles clicks in the detail view by the view's Integer tag. Tag 1 acts on the item's
 * pendingState, tag 22 opens a share chooser with a text built from apkName and url, and tag 21
 * shows a toast naming the app. The pendingState action starts a download for 0, installs the
 * downloaded APK for 2 and launches the package for 4; any other state does nothing.
 */
package cn.com.lw.adkit;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class ShareClickListener implements View.OnClickListener {
  final ContentLoader owner;

  ShareClickListener(ContentLoader contentLoader) {
    owner = contentLoader;
  }
  
  private Intent createShareIntent(String str) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, str);
    intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile Solution");
    return Intent.createChooser(intent, "\u5206\u4eab\u7ed9\u670b\u53cb");
  }
  
  /**
   * For state 0: plays an animation, then reports status 3 with the fromShortcut flag only if
   * getCooId returns an id. After that it shows a notification, starts the download and tells
   * ListenerRegistry, so listeners such as ContentLoader move to state 1.
   */
  private void handleAction(int type) {
    switch (type) {
      case 0:
        KAM.getInstance().kuzaiAnim(2, 2000);
        if (AppUtils.getCooId(owner.activity) != null) {
          if (owner.fromShortcut) {
            AppUtils.updateStatus(AppUtils.getCooId(owner.activity), owner.item.advertId,
                3, true, owner.item.mode);
          } else {
            AppUtils.updateStatus(AppUtils.getCooId(owner.activity), owner.item.advertId,
                3, false, owner.item.mode);
          }
        }
        AppUtils.showNotification(owner.activity, null, -1, owner.item, AppUtils.defaultVersion, false,
            true);
        NetworkHelper.startDownload(owner.activity, owner.item);
        ListenerRegistry.notifyDownloadStarted(owner.item);
        break;
      case 2:
        // Finds the APK by its file name, advertId and mode, the same arguments ContentLoader uses
        // to place this ad's image files.
        File file = AppUtils.getDownloadFile(owner.activity,
            AppUtils.getFileName(owner.item), owner.item.advertId, owner.item.mode);
        AppUtils.installApk(owner.activity, file.getPath(), owner.item.apkPackage);
        break;
      case 4:
        AppUtils.launchApp(owner.activity, owner.item.apkPackage);
        break;
    }
  }
  
  @Override
  public void onClick(View v) {
    // Every view given this listener must carry an Integer tag; a null tag makes intValue throw,
    // and any other type fails the cast.
    int tag = ((Integer) (v.getTag())).intValue();
    switch (tag) {
      case 1:
        handleAction(owner.item.pendingState);
        break;
      case 22:
        String msg = "HI\uff0c\u6211\u521a\u4e0b\u8f7d\u5b89\u88c5\u4e86" + owner.item.apkName
            + "\uff0c\u611f\u89c9\u4e0d\u9519\uff0c\u7279\u610f\u63a8\u8350\u7ed9\u4f60\uff01\u4e0b\u8f7d\u5730\u5740\uff1a"
            + owner.item.url;
        owner.activity.startActivity(createShareIntent(msg));
        break;
      case 21:
        Toast.makeText(owner.activity, "\u611f\u8c22\u60a8\u5bf9" + owner.item.apkName
            + "\u7684\u652f\u6301\uff01", 1500).show();
        break;
    }
  }
}
