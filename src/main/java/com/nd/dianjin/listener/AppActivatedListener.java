/*
 * Reports the outcome of an activation: a result code and the reward amount.
 */
package com.nd.dianjin.listener;

/**
 * 应用激活的结果: 7 获得奖励money, 8 未获得
 */
public interface AppActivatedListener {

	void onAppActivatedResponse(int code, float money);
}
