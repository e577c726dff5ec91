/*
 * Callback for the registration result; callers in this code receive an empty array on failure.
 */
package com.nd.dianjin.other;

/**
 * 注册结果回调，data为空表示注册失败
 */
public interface ResultCallback {

	void onResult(byte[] data);
}
