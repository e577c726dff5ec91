/*
 * Shows AppDetailView's more button only when the intro has more than five lines, as sent by
 * LineCountRunnable in a what==2 message: 5 lines hides it and 6 lines shows it.
 */
package cn.com.lw.adkit;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LineCountHandler extends Handler {
  final AppDetailView owner;

  LineCountHandler(AppDetailView appDetailView) {
    owner = appDetailView;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 2) {
      int lines = msg.arg1;
      if (lines <= 5) {
        owner.moreButton.setVisibility(View.GONE);
      } else {
        owner.moreButton.setVisibility(View.VISIBLE);
      }
    }
  }
}
