/*
 * Holds the fields of a request and serializes them as UTF-8 JSON; prepare must run before encode
 * so that the channel is filled in.
 */
package cn.com.drasator.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * 申请内容: 动作位置, 密钥, 缓存大小, 查询条件和市场
 * 
 */
public class RequestParams {
	public int position;
	public String version, bufferSize, query;
	private String channel;

	public RequestParams(Context context) {
	}

	/**
	 * 发送前更新市场
	 */
	public void prepare() {
		// The channel is read at send time, not in the constructor, so a later change to
		// Config.channel is still picked up.
		channel = Config.channel;
	}

	public byte[] encode() throws Exception {
		JSONObject o = new JSONObject();
		// Android's JSONObject.put drops the key when the value is null, so unset strings,
		// including channel before prepare, are left out of the JSON.
		o.put("position", position).put("version", version).put("bufferSize", bufferSize).put("query", query)
				.put("channel", channel);
		return o.toString().getBytes("UTF-8");
	}
}
