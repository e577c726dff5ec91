package cn.com.lw.adkit;

import android.view.View;

class EdgeSnapTask implements Runnable {
   EdgeSnapTask(FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   public void run() {
      host.tvLabelLeft.setVisibility(View.GONE);
      host.tvLabelRight.setVisibility(View.GONE);

      if (host.isDocked && host.params.x > host.screenWidth / 2) {
         host.params.x = host.screenWidth;
         try {
            FloatWindow2.windowManager.updateViewLayout(host,
                  host.params);
         } catch (Exception ignored) {
         }
      }
   }
}
