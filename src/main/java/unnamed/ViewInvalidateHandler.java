/*
 * Redraws the given LockScreenView when it receives message 0, so code holding the handler can
 * request redraws; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class ViewInvalidateHandler extends Handler {

	final LockScreenView view;

	ViewInvalidateHandler(LockScreenView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			view.invalidate();
			break;
		}
	}

}
