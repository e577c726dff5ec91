/*
 * Pushes the owner's current item.pendingState into the detail view; ContentLoader posts it after
 * every state change.
 */
package cn.com.lw.adkit;

class ProgressUpdater implements Runnable {
  final ContentLoader owner;

  ProgressUpdater(ContentLoader contentLoader) {
    owner = contentLoader;
  }

  @Override
  public void run() {
    owner.contentView.setDownloadState(owner.item.pendingState);
  }
}
