/*
 * Countdown whose ticks do nothing; on finishing it makes the given view visible, which
 * AdPlayerView uses to show its close button after 3000 ms.
 */
package cn.com.lw.km.ad;

import android.os.CountDownTimer;
import android.view.View;

class ViewRevealTimer extends CountDownTimer {
    final AdPlayerView owner;
    final View view;
    ViewRevealTimer(AdPlayerView adPlayerView, long millis, long interval,View view) {
        super(millis, interval);
        this.owner=adPlayerView;
        this.view=view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {//三秒显示该View
        view.setVisibility(View.VISIBLE);
    }
}
