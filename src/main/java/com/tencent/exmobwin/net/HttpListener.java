/*
 * Gets each HttpTask's outcome: a negative or HTTP-status error code, or the response.
 */
package com.tencent.exmobwin.net;

import org.apache.http.HttpResponse;

/**
 * HttpTask的结果回调，在请求线程中调用
 *
 */
public interface HttpListener {

	void onHttpError(int errorCode, HttpTask task);

	void onHttpResponse(HttpResponse response, HttpTask task);
}
