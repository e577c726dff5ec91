/*
 * When playback ends, marks the owner ended (state 3), unless adInfo.level is 1; then ReplayTask
 * restarts playback after 2000 ms.
 */
package cn.com.lw.km.ad;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final AdPlayerView owner;
    PlaybackCompletionListener(AdPlayerView adPlayerView) {
        owner=adPlayerView;
    }
    public void onCompletion(MediaPlayer player) {
        if(owner.adInfo.level!=1){
            owner.playState=3;
        }else{
        	 // 循环播放
            owner.handler.postDelayed(new ReplayTask(this), 2000);
        }
    }
}
