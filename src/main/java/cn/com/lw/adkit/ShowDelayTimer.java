/*
 * CountDownTimer whose ticks do nothing; when the full duration passes it makes the host's
 * container visible, and cancelling it before then leaves the container as it was.
 */
package cn.com.lw.adkit;

import android.os.CountDownTimer;
import android.view.View;

class ShowDelayTimer extends CountDownTimer {
   ShowDelayTimer(SpriteWindow host, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.host = host;
   }

   final SpriteWindow host;

   @Override
   public void onFinish() {
      host.container.setVisibility(View.VISIBLE);
   }

   @Override
   public void onTick(long millisUntilFinished) {
   }
}
