/*
 * Runnable that asks the server which plugins need updating. PluginManager builds the request JSON
 * from the pending list, which is UTF-8 encoded, passed through DataCodec and sent as a type-1
 * task with PluginManager as the callback.
 */
package com.tencent.exmobwin.core;

import com.tencent.exmobwin.net.HttpTask;
import com.tencent.exmobwin.net.NetworkHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 检查每个广告类型对应的插件
 *
 */
class PluginCheckTask implements Runnable {

	final PluginManager manager;
	private final ArrayList pendingPlugins;
	
	PluginCheckTask(PluginManager pm, ArrayList list) {
		manager = pm;
		pendingPlugins = list;
	}

	@Override
	public void run() {
		try {
			final JSONObject postData = manager.buildCheckRequest(pendingPlugins);
			if (postData != null) {
				TLog.log("PluginManager", "Check request: "+postData.toString());
				final byte[] body = DataCodec.encode(postData.toString().getBytes("utf-8"));
				// Cleared only when a request was built; a null request leaves the list untouched.
				pendingPlugins.clear();
				final HttpTask check = 
						new HttpTask("http://ads.example/plugin/update", true, 1, body, manager, null);
				check.addHeader("Content-Type", "application/octet-stream");
				HttpTask.execute(check, NetworkHelper.getNetType(manager.context));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
