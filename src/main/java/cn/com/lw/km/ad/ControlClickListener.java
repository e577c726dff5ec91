/*
 * Handles taps on the control buttons of an AdPlayerView, using each button's Integer tag to
 * choose an action on the owning view.
 */
package cn.com.lw.km.ad;

import android.view.View;

/**
 * 控制按钮: 0关闭 1下载 2刷新 3开(点后关声音) 4关(点后开声音)
 * 
 */
class ControlClickListener implements View.OnClickListener {
	final AdPlayerView owner;

	ControlClickListener(AdPlayerView adPlayerView) {
		owner = adPlayerView;
	}

	public void onClick(View v) {
		// Every button must carry an Integer tag; an untagged view fails to unbox here.
		switch ((Integer) v.getTag()) {
		case 0:
			owner.releasePlayer();
			owner.notifyCallback(0);
			break;
		case 1:
			owner.notifyCallback(1);
			break;
		case 2:// 重新播放
			owner.releasePlayer();
			// playState is reset before setFrames so that playback starts again from the
			// beginning.
			owner.playState = 0;
			// Without stored frames, replay only resets the state and the sound controls.
			if (owner.frames != null) {
				owner.setFrames(owner.frames);
			}
			owner.updateSoundIcon(true);
			owner.onSoundStateChanged(true);
			break;
		case 3:
			owner.updateSoundIcon(false);
			// Tag 3 pauses the player instead of muting it, while tag 4 re-enables sound.
			owner.pausePlayer();
			break;
		case 4:
			owner.updateSoundIcon(true);
			owner.onSoundStateChanged(true);
			break;
		}
	}
}
