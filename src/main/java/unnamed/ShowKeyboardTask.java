/*
 * Timer task that forces the soft keyboard open for the activity's password input, first with
 * showSoftInput and then with a toggle, both using SHOW_FORCED.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;

import cn.com.lw.LockScreenActivity;

import java.util.TimerTask;

public class ShowKeyboardTask extends TimerTask {

	/**
	 * 异步弹出输入法的线程
	 */
	
	final LockScreenActivity activity;
	
	public ShowKeyboardTask(final LockScreenActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public void run() {
		activity.inputMethodManager.showSoftInput(activity.passwordInput, InputMethodManager.SHOW_FORCED); 
		activity.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY); 
	}
}
