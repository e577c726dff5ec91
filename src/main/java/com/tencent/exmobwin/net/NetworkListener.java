/*
 * Callback that receives the new network availability, called only when it changes.
 */
package com.tencent.exmobwin.net;

/**
 * 网络可用状态变化的回调
 *
 */
public interface NetworkListener {

	void onNetworkChanged(boolean available);
}
