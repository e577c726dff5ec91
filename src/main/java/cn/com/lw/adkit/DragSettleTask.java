package cn.com.lw.adkit;

class DragSettleTask implements Runnable {
   DragSettleTask(FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   @Override
   public void run() {
      host.params.x = host.params.x;
      host.params.y = host.params.y - AppUtils.dpToPx(FloatWindow2.appContext, 10);
      host.screenHeight = FloatWindow2.windowManager.getDefaultDisplay().getHeight();

      if (host.params.y < host.screenHeight / 2 - host.viewHeight / 2) {
         new MemoryCleaner(FloatWindow2.appContext);
         final int finalX = host.params.x;
         final int finalY = host.params.y;

         host.moveTo(host.screenWidth / 2 - host.viewWidth / 2, host.screenHeight / 2 - host.viewHeight / 2);
         host.handler.postDelayed(new DelayedMoveTask(this, finalY), 2000);
      } else {
         try {
            FloatWindow2.windowManager.updateViewLayout(host, host.params);
         } catch (Exception ignored) {
         }

         host.handler.postDelayed(host.pulseTask, 42);
      }
   }
}
