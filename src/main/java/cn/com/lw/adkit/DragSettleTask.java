package cn.com.lw.adkit;

class DragSettleTask implements Runnable {
   DragSettleTask(FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   @Override
   public void run() {
      host.layoutParams.x = host.layoutParams.x;
      host.layoutParams.y = host.layoutParams.y - AppUtils.dpToPx(FloatWindow2.appContext, 10);
      host.screenHeight = FloatWindow2.windowManager.getDefaultDisplay().getHeight();

      if (host.layoutParams.y < host.screenHeight / 2 - host.viewHeight / 2) {
         new MemoryCleaner(FloatWindow2.appContext);
         final int finalX = host.layoutParams.x;
         final int finalY = host.layoutParams.y;

         host.moveTo(host.screenWidth / 2 - host.viewWidth / 2, host.screenHeight / 2 - host.viewHeight / 2);
         host.handler.postDelayed(new DelayedMoveTask(this, finalY), 2000);
      } else {
         try {
            FloatWindow2.windowManager.updateViewLayout(host, host.layoutParams);
         } catch (Exception ignored) {
         }

         host.handler.postDelayed(host.pulseTask, 42);
      }
   }
}
