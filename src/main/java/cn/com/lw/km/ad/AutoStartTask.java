/*
 * Runnable posted by AdPlayerView that starts its owner's frames animation through setFrames.
 */
package cn.com.lw.km.ad;

class AutoStartTask implements Runnable {
    final AdPlayerView owner;
    AutoStartTask(AdPlayerView adPlayerView) {
        owner = adPlayerView;
    }
    public void run() {//自动播放
        owner.setFrames(owner.frames);
    }
}
