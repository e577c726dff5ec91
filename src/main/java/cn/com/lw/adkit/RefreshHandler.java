/*
 * Handler that answers any message by calling refresh on its owner with the owner's context.
 */
package cn.com.lw.adkit;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final KR owner;

    RefreshHandler(KR mgr) {
        owner = mgr;
    }

    @Override
    public void handleMessage(Message m) {
        owner.refresh(owner.context);
    }
}
