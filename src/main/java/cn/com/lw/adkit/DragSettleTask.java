/*
 * Lifts the sprite 10 dp and chooses where it settles. If it sits above vertical center, it builds
 * a MemoryCleaner, centers the sprite and, after 2000 ms, runs DelayedMoveTask with the saved Y.
 * Otherwise it applies the layout and posts pulseTask after 42 ms.
 */
package cn.com.lw.adkit;

class DragSettleTask implements Runnable {
   DragSettleTask(SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   @Override
   public void run() {
      host.params.y = host.params.y - AppUtils.dpToPx(SpriteWindow.appContext, 10);
      host.screenHeight = SpriteWindow.windowManager.getDefaultDisplay().getHeight();

      // Threshold is the Y that centers the view: screen height 1280 and view height 100 give 590,
      // so y 400 takes the centering branch.
      if (host.params.y < host.screenHeight / 2 - host.viewHeight / 2) {
         new MemoryCleaner(SpriteWindow.appContext);
         final int finalY = host.params.y;

         host.moveTo(host.screenWidth / 2 - host.viewWidth / 2, host.screenHeight / 2 - host.viewHeight / 2);
         host.handler.postDelayed(new DelayedMoveTask(this, finalY), 2000);
      } else {
         try {
            SpriteWindow.windowManager.updateViewLayout(host, host.params);
         } catch (Exception ignored) {
         }

         host.handler.postDelayed(host.pulseTask, 42);
      }
   }
}
