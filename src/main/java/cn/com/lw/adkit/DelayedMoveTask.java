/*
 * Finishes the centering branch of DragSettleTask. It shows the hour-slot animation again and
 * moves the sprite to the right edge at the Y saved before centering. It then docks it, restores
 * non-focusable and non-touch-modal flags, and applies the layout, ignoring exceptions.
 */
package cn.com.lw.adkit;

import android.view.WindowManager;

class DelayedMoveTask implements Runnable {
   DelayedMoveTask(DragSettleTask parent, int targetY) {
      this.parent = parent;
      this.targetY = targetY;
   }

   final DragSettleTask parent;
   final int targetY;

   public void run() {
      parent.host.showAnimation(parent.host.hourSlot);
      parent.host.moveTo(parent.host.screenWidth, targetY);
      parent.host.attachToEdge(parent.host.screenWidth);
      parent.host.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

      try {
         SpriteWindow.windowManager.updateViewLayout(parent.host, parent.host.params);
      } catch (Exception ignored) {
      }
   }
}
