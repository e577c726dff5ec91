/*
 * Builds the paged "list" request. The three constructor values go into the parameter map as type,
 * offset and size.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Map;

/**
 * 按类型(0 全部, 1 应用, 2 游戏)分页请求应用列表
 */
public class AppListTask extends BaseRequest {

	private final int type;
	private final int offset;
	private final int pageSize;

	public AppListTask(int type, int offset, int pageSize, WebServiceListener<AppListResponse> listener) {
		super("list", listener);
		this.type = type;
		this.offset = offset;
		this.pageSize = pageSize;
	}

	@Override
	protected void putParams(Map<String, Object> params) {
		params.put("type", type);
		params.put("offset", offset);
		params.put("size", pageSize);
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return AppListResponse.class;
	}

	/**
	 * Hands the whole reply to the listener, which then calls getAppList and getCount on it.
	 */
	@Override
	protected Object getResult(BaseResponse response) {
		return response;
	}
}
