/*
 * Sends a state string to the report endpoint with the given mode on a new thread, so the caller
 * never blocks on the network and the reply is ignored.
 */
package cn.com.lw.adkit;

import android.content.Context;

/**
 * 向服务器上报广告事件，内容为 "广告编号,状态;"，后台线程发送。
 */
public class AdReporter {
	private Context context;

	public AdReporter(Context context) {
		this.context = context;
	}

	public void report(final String states, final int mode) {
		new Thread() {
			@Override
			public void run() {
				AdRequestClient.getInstance(context).post("report?mode=" + mode, states);
			}
		}.start();
	}
}
