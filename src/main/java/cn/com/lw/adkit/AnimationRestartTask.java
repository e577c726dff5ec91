/*
 * Runnable that restarts the host icon's animation, acting only when the icon's current drawable
 * is an AnimationDrawable.
 */
package cn.com.lw.adkit;

import android.graphics.drawable.AnimationDrawable;

class AnimationRestartTask implements Runnable {
   AnimationRestartTask(final SpriteWindow host) {
      this.host = host;
   }

   final SpriteWindow host;

   public void run() {
      // 动画帧未下载时显示的是静态图
      if (host.ivIcon.getDrawable() instanceof AnimationDrawable)
         ((AnimationDrawable)host.ivIcon.getDrawable()).start();
   }
}
