/*
 * A ListenerRequest for the "activate" call that turns the response into the listener's result.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 激活最近下载的应用以领取奖励; 结果为奖励后的积分余额
 */
public class ActivationRequest extends ListenerRequest {

	public ActivationRequest(WebServiceListener listener) {
		super("activate", listener);
	}

	@Override
	protected Object getResult(BaseResponse response) {
		// The listener receives the "balance" field as an Integer.
		return response.getInt("balance");
	}
}
