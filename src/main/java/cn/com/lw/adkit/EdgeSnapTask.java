/*
 * Hides both side labels, then pins a docked sprite in the right half to x equal to screen width:
 * with width 720, x 400 becomes 720, while left-half or undocked sprites stay put.
 */
package cn.com.lw.adkit;

import android.view.View;

class EdgeSnapTask implements Runnable {
   EdgeSnapTask(SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   public void run() {
      host.tvLabelLeft.setVisibility(View.GONE);
      host.tvLabelRight.setVisibility(View.GONE);

      if (host.isDocked && host.params.x > host.screenWidth / 2) {
         host.params.x = host.screenWidth;
         try {
            SpriteWindow.windowManager.updateViewLayout(host,
                  host.params);
         } catch (Exception ignored) {
         }
      }
   }
}
