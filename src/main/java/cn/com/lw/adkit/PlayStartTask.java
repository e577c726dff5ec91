package cn.com.lw.adkit;

class PlayStartTask implements Runnable {
   PlayStartTask(FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   public void run() {
      FloatWindow win = FloatWindow.getInstance(
            FloatWindow2.appContext,
            1);
      win.hide();
   }
}
