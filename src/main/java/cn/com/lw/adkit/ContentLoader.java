/*
 * Drives an app detail screen for one AdBody. The constructor starts downloading the icon and
 * every semicolon-separated capture URL, builds an AppDetailView with one placeholder per capture,
 * works out the starting pendingState from the installed packages and registers itself with
 * ListenerRegistry. Finished downloads reach ImageHandler, which places each bitmap by its task
 * tag. Registry events for the same ad change item.pendingState and post ProgressUpdater on that
 * same handler. Clicks in the view go to ShareClickListener, and attachToActivity must be called
 * to put the view on screen.
 */
package cn.com.lw.adkit;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.lw.adk.download.DownloadTask;

public class ContentLoader implements AppStateListener {
  AppDetailView contentView;
  Activity activity;
  /**
   * Count of capture URLs; it sizes the placeholders and bounds the tags ImageHandler accepts, and
   * it stays 0 when splitString returns null.
   */
  int fileCount = 0;
  AdBody item;
  private Handler handler = new ImageHandler(this);
  View.OnClickListener clickListener = new ShareClickListener(this);
  private DownloadListener downloader;
  boolean fromShortcut;

  public ContentLoader(Activity activity, AdBody item, boolean fromShortcut) {
    this.activity = activity;
    this.item = item;
    this.fromShortcut = fromShortcut;
    downloader = new DownloadListener(activity, item, handler);
    // The cached file name is the last path segment plus .dat, so a URL ending in /icon.png is
    // stored as icon.png.dat under this ad's advertId and mode.
    String iconName = item.iconUrl.substring(item.iconUrl.lastIndexOf("/") + 1) + ".dat";
    DownloadTask iconTask = new DownloadTask(item.iconUrl, AppUtils.getDownloadFile(activity,
        iconName, item.advertId, item.mode), 0);
    // Tag -1 marks the icon; capture tasks are tagged with their index 0..fileCount-1, which
    // ImageHandler uses to pick the slot.
    iconTask.setTag(Integer.valueOf(-1));
    NetworkHelper.download(activity, iconTask, downloader);
    String[] captureUrls = AppUtils.splitString(item.captureUrls, ";");
    if (captureUrls != null) {
      fileCount = captureUrls.length;
    }
    // Runs after fileCount is set, because showPlaceholders needs the number of captures.
    buildContentView();
    for (int i = 0; i < fileCount; i++) {
      String captureName = captureUrls[i].substring(captureUrls[i].lastIndexOf("/") + 1) + ".dat";
      DownloadTask captureTask = new DownloadTask(captureUrls[i], AppUtils.getDownloadFile(activity,
          captureName, item.advertId, item.mode), 0);
      captureTask.setTag(Integer.valueOf(i));
      NetworkHelper.download(this.activity, captureTask, downloader);
    }
    item.pendingState = AppUtils.getAppStatus(this.activity, item,
        AppUtils.getInstalledPackages(this.activity));
    refreshView();
    ListenerRegistry.register(this);
  }

  private void buildContentView() {
    contentView = new AppDetailView(activity, item.style);
    contentView.showPlaceholders(fileCount);
    contentView.setIntro(item.body);
    contentView.setTitle(item.apkName);
    contentView.setDescription(item.title);
    contentView.setSubtitle(item.provider);
    contentView.setClickListener(clickListener);
    contentView.setType(item.appType);
    contentView.setVersion(item.appVersion);
    contentView.setSize(item.appSize);
    contentView.setDate(item.time);
    contentView.setSource(item.language);
  }

  private void refreshView() {
    handler.post(new ProgressUpdater(this));
  }

  protected void attachToActivity() {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    activity.setContentView(contentView, params);
  }

  @Override
  public void onDownloadStarted(AdBody app) {
    // An event counts as this ad's only when both advertId and mode match; each handler then
    // stores its state (1 started, 2 downloaded, 4 installed) and refreshes the view.
    if (app.advertId == item.advertId && app.mode == item.mode) {
      item.pendingState = 1;
      refreshView();
    }
  }

  public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
    return contentView.onKeyDown(keyCode, event);
  }

  @Override
  public int getId() {
    return 4;
  }

  @Override
  public void onDownloaded(AdBody app) {
    if (app.advertId == item.advertId && app.mode == item.mode) {
      item.pendingState = 2;
      refreshView();
    }
  }

  @Override
  public void onInstalled(AdBody app) {
    if (app.advertId == item.advertId && app.mode == item.mode) {
      item.pendingState = 4;
      refreshView();
    }
  }
}
