/*
 * Runnable that fetches the FloatWindow for the application context and argument 1, then hides it.
 */
package cn.com.lw.adkit;

class HideLeafTask implements Runnable {
   HideLeafTask(SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   public void run() {
      FloatWindow win = FloatWindow.getInstance(
            SpriteWindow.appContext,
            1);
      win.hide();
   }
}
