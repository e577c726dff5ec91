/*
 * Records the sprite as removed through AppUtils and hides FloatWindow instance 2 and the sprite.
 * It then parks the sprite at the right edge, half the screen height down.
 */
package cn.com.lw.adkit;

class RemoveSpriteTask implements Runnable {
   RemoveSpriteTask(SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   @Override
   public void run() {
      AppUtils.setSpriteRemoved(SpriteWindow.appContext, true);
      FloatWindow win = FloatWindow.getInstance(
            SpriteWindow.appContext,
            2);
      win.hide();
      host.hide();
      host.moveTo(host.screenWidth, host.screenHeight / 2);
   }
}
