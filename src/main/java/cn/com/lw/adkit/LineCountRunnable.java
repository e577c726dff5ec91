/*
 * Reads the intro view's line count and passes it as arg1 of a what=2 message to the owner's
 * handler, where LineCountHandler toggles the more button.
 */
package cn.com.lw.adkit;

import android.os.Message;

class LineCountRunnable implements Runnable {
  final AppDetailView owner;

  LineCountRunnable(AppDetailView appDetailView) {
    owner = appDetailView;
  }

  @Override
  public void run() {
    int lines = owner.introView.getLineCount();
    Message msg = Message.obtain();
    msg.arg1 = lines;
    msg.what = 2;
    owner.handler.sendMessage(msg);
  }
}
