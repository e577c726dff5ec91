/*
 * Reports an app as installed. The id is copied from OfferAppAdapter.lastDownloadAppId when the
 * request is built, so later changes to that field don't affect it. The listener receives the
 * result code as its value.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Map;

/**
 * 报告最近下载的应用已安装; 结果码 0 成功, 3000 本机已安装过
 */
public class ListenerRequest extends BaseRequest {

	private final int id = OfferAppAdapter.lastDownloadAppId;

	public ListenerRequest(WebServiceListener listener) {
		this("install", listener);
	}

	ListenerRequest(String action, WebServiceListener listener) {
		super(action, listener);
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("id", id);
	}

	@Override
	protected Object getResult(BaseResponse response) {
		return response.getErrorCode();
	}
}
