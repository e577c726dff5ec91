/*
 * Runs a request only after registration: a non-empty result submits it, and an empty one
 * completes it with a blank BaseResponse and no task name.
 */
package com.nd.dianjin.other;

/**
 * 注册完成后在后台执行Web服务请求; 注册失败时请求以-1结束
 */
public class TaskDispatcher {

	public static void dispatch(final BaseRequest request) {
		RegisterManager.getInstance().register(new ResultCallback() {
			@Override
			public void onResult(byte[] data) {
				if (data.length > 0) {
					request.submit();
				} else {
					request.onTaskEvent(new BaseResponse(), null);
				}
			}
		});
	}
}
