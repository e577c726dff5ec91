package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Map;

/**
 * 请求应用详情: 简介、介绍与截图; 结果为应答本身
 */
public class AppDetailRequest extends BaseRequest {

	private final int id;
	private final int advId;

	public AppDetailRequest(int id, int advId, WebServiceListener listener) {
		// "detail" names the request. The fields below become its parameters.
		super("detail", listener);
		this.id = id;
		this.advId = advId;
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("id", id);
		params.put("advId", advId);
	}

	@Override
	protected Object getResult(BaseResponse response) {
		// The response is returned unchanged, so listeners get the whole BaseResponse.
		return response;
	}
}
