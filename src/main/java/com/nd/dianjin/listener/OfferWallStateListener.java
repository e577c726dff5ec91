/*
 * Receives a single integer when the offer wall changes between open and closed.
 */
package com.nd.dianjin.listener;

/**
 * 推荐墙打开(1)与关闭(0)
 */
public interface OfferWallStateListener {

	void onOfferWallState(int state);
}
