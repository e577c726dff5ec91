package cn.com.lw.adkit;

import android.view.View;

class EdgeSnapTask implements Runnable {
   EdgeSnapTask(FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   public void run() {
      host.leftLabel.setVisibility(View.GONE);
      host.rightLabel.setVisibility(View.GONE);

      if (host.edgeDocked && host.layoutParams.x > host.screenWidth / 2) {
         host.layoutParams.x = host.screenWidth;
         try {
            FloatWindow2.windowManager.updateViewLayout(host,
                  host.layoutParams);
         } catch (Exception ignored) {
         }
      }
   }
}
