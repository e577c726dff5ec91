/*
 * Handler that relaunches the watcher's activity with that activity's own intent and shows a toast
 * telling the user to unlock by dragging the center image out of the ring rather than pressing
 * home. It then sets the watcher's scanning flag back to true.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UnlockHandler extends Handler{
	
	final HomeKeyWatcher watcher;
	
	UnlockHandler(HomeKeyWatcher watcher){
		this.watcher=watcher;
	}
	
	@Override
	/**
	 * 重新启动自身，将主界面拖出外圈解锁
	 */
	public void handleMessage(Message msg) {
		watcher.activity.startActivity(watcher.activity.getIntent());
		Toast.makeText(watcher.activity, "请将中心图片拖出外圈解锁,不要按home键解锁", Toast.LENGTH_LONG).show();
		watcher.scanning = true;
	}
	
}
