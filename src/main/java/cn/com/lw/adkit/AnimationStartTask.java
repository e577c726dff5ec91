package cn.com.lw.adkit;

import android.graphics.drawable.AnimationDrawable;

class AnimationStartTask implements Runnable {
   AnimationStartTask(final FloatWindow2 host, AnimationDrawable animation) {
      this.host = host;
      this.animation = animation;
   }

   final FloatWindow2 host;
   final AnimationDrawable animation;

   public void run() {
      animation.start();
   }
}
