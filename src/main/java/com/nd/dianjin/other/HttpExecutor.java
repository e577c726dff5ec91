/*
 * Sends one request synchronously as an HTTP POST through the shared connection holder and parses
 * the reply into a new object of the caller's response class. The class-level lock lets only one
 * request run at a time across all callers. A missing network, a non-200 status and an I/O error
 * are all reported by setting error code -1 on the response rather than by throwing.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * <span>Title:HTTP请求</span>
 * </p>
 */
public class HttpExecutor {

	/**
	 * 同步请求
	 */
	synchronized public static BaseResponse executeRequest(
			BaseRequest request, Class<? extends BaseResponse> responseClass) {

		BaseResponse baseResponse = null;
		try {
			// The response class is created reflectively, so it needs an accessible no-argument
			// constructor.
			baseResponse = responseClass.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}

		// 如果没有网络链接
		if (!NetworkUtils.isNetworkAvailable(DianJinPlatform.sContext)) {
			baseResponse.setErrorCode(-1);
			return baseResponse;
		}

		HttpPost httpRequest = new HttpPost("http://api.example/index.php/server2");
		boolean retry = true;
		ConnectionHolder holder = ConnectionHolder.getInstance();
		HttpRequestRetryHandler retryHandler = holder.getHttpRequestRetryHandler();
		int executionCount = 0;
		// The loop body runs exactly once, because the success branch, the error-status branch and
		// the IOException handler all set retry to false.
		while (retry) {
			try {
				// 设置HttpRequest实体
				HttpEntity entity = request.toHttpEntity();
				if (entity != null) {
					httpRequest.setEntity(entity);
				}
				// 设置HttpRequest头信息
				if (request.getHeaders() != null) {
					for (Header header : request.getHeaders()) {
						httpRequest.setHeader(header);
					}
				}

				HttpResponse httpResponse = holder.execute(httpRequest);

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {

					// 分析返回结果
					baseResponse.parseResponse(EntityUtils
							.toByteArray(httpResponse.getEntity()));
					retry = false;
				} else {
					baseResponse.setErrorCode(-1);
					retry = false;
					Logger.error("HttpConnection", "server error: statusCode="
							+ statusCode);
				}
			} catch (IOException e) {
				Logger.error("HttpConnection", "IOException occured");
				executionCount++;
				// 只请求一次, 重试处理器的结果不影响流程
				retryHandler.retryRequest(e, executionCount,
						holder.getContext());
				retry = false;
				baseResponse.setErrorCode(-1);
			} finally {
				// By this point the body has already been read into bytes, so aborting the request
				// is safe. The holder is released on every path, including after an exception.
				if (httpRequest != null) {
					httpRequest.abort();
				}
				if (holder != null) {
					holder.release();
				}
			}
		}

		return baseResponse;
	}
}
