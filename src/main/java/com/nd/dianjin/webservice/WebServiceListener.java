/*
 * Receives a request's result code together with its typed result.
 */
package com.nd.dianjin.webservice;

/**
 * Web服务请求的回调，在主线程上得到结果码(0为成功)与结果
 */
public abstract class WebServiceListener<T> {

	public abstract void onResponse(int resultCode, T result);
}
