package cn.com.lw.adkit;

import android.os.CountDownTimer;
import android.view.View;

class ShowDelayTimer extends CountDownTimer {
   ShowDelayTimer(FloatWindow2 host, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.host = host;
   }

   final FloatWindow2 host;

   @Override
   public void onFinish() {
      host.container.setVisibility(View.VISIBLE);
   }

   @Override
   public void onTick(long millisUntilFinished) {
   }
}
