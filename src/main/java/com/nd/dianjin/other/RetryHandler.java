/*
 * Main-thread handler that handles each message with one registration attempt. Once the owner's
 * retryCount has reached three, it dispatches an empty array to waiting callers and stops.
 * Otherwise it submits a "register" request carrying the app key and screen size. getResult stores
 * the session, token and shop flag in the AppSettings singleton, and the raw bytes then go to a
 * callback created by the owner.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.dianjin.jni.JniUtils;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Map;

/**
 * 发送注册请求, 注册得到的会话保存在AppSettings里; 连续失败三次后告诉等待的调用者注册失败
 */
class RetryHandler extends Handler {

	private static final int MAX_RETRY = 3;
	final RegisterManager owner;

	RetryHandler(RegisterManager owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
		owner.retryCount = 0;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.retryCount >= MAX_RETRY) {
			owner.dispatchResponse(new byte[0]);
			return;
		}
		final ResultCallback callback = owner.createCallback();
		new BaseRequest("register", new WebServiceListener<byte[]>() {
			@Override
			public void onResponse(int resultCode, byte[] data) {
				// A null result becomes an empty array, so callbacks see the same failure signal
				// as when retries run out.
				callback.onResult(data == null ? new byte[0] : data);
			}
		}) {
			@Override
			protected void putParams(Map<String, Object> params) {
				params.put("appKey", owner.appKey);
				params.put("screen", new String(JniUtils.getScreenSizeBytes(owner.context)));
			}

			@Override
			protected Object getResult(BaseResponse response) {
				AppSettings settings = AppSettings.getInstance();
				settings.sessionId = response.getString("session").getBytes();
				settings.token = response.getString("token");
				settings.showShop = Boolean.parseBoolean(response.getString("showShop"));
				return response.data;
			}
		}.submit();
	}
}
