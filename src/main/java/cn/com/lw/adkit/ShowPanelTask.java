package cn.com.lw.adkit;

class ShowPanelTask implements Runnable {
   ShowPanelTask(FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   @Override
   public void run() {
      AppUtils.setSpriteRemoved(FloatWindow2.appContext, true);
      FloatWindow win = FloatWindow.getInstance(
            FloatWindow2.appContext,
            2);
      win.hide();
      host.hide();
      host.moveTo(host.screenWidth, host.screenHeight / 2);
   }
}
