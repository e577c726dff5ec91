/*
 * A non-empty registration reply resets the owner's retry count, is cached and goes to every
 * waiting callback; a null or empty reply counts a retry and resends message 0 after 30 seconds.
 */
package com.nd.dianjin.other;

class RegisterCallback implements ResultCallback {
	
	final RegisterManager owner;
	
	RegisterCallback(RegisterManager owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(byte[] data) {
		if (data != null && data.length > 0) {
			owner.retryCount = 0;
			owner.response = data;
			owner.dispatchResponse(data);
		} else {
			Logger.log("test", "注册失败");
			owner.retryCount = owner.retryCount + 1;
			owner.handler.sendEmptyMessageDelayed(0, 30000);
		}
	}

}
