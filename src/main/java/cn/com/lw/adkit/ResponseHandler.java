/*
 * Handler owned by an AdRequestTask. It reads a "tag" int and a "filePath" string from each
 * message's data bundle, and is synchronized so it handles one message at a time.
 */
package cn.com.lw.adkit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ResponseHandler extends Handler {
	final AdRequestTask owner;

	ResponseHandler(AdRequestTask owner) {
		this.owner = owner;
	}

	@Override
	public synchronized void handleMessage(Message message) {
		Bundle bundle = message.getData();
		int tag = bundle.getInt("tag");
		String filePath = bundle.getString("filePath");
		if (filePath != null) {

		}
	}
}
