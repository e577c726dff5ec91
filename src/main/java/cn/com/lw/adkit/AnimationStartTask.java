/*
 * Runnable that calls start on the AnimationDrawable passed to its constructor each time it runs;
 * the host reference is stored alongside it.
 */
package cn.com.lw.adkit;

import android.graphics.drawable.AnimationDrawable;

class AnimationStartTask implements Runnable {
   AnimationStartTask(final SpriteWindow host, AnimationDrawable animation) {
      this.host = host;
      this.animation = animation;
   }

   final SpriteWindow host;
   final AnimationDrawable animation;

   public void run() {
      animation.start();
   }
}
