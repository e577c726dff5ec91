/*
 * Runnable that shows the host's animation for its current hour slot again and hides both side
 * labels.
 */
package cn.com.lw.adkit;

import android.view.View;

class HideOverlayTask implements Runnable {
   HideOverlayTask(SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   @Override
   public void run() {
      host.showAnimation(host.hourSlot);
      host.tvLabelLeft.setVisibility(View.GONE);
      host.tvLabelRight.setVisibility(View.GONE);
   }
}
