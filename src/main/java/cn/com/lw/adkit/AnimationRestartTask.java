package cn.com.lw.adkit;

import android.graphics.drawable.AnimationDrawable;

class AnimationRestartTask implements Runnable {
   AnimationRestartTask(final FloatWindow2 host) {
      this.host = host;
   }

   final FloatWindow2 host;

   public void run() {
      ((AnimationDrawable)host.ivIcon.getDrawable()).start();
   }
}
