/*
 * Holds one ad entry and converts it to and from JSON. serialize writes a JSONObject string, parse
 * reads one back, and parseAll decodes a UTF-8 JSON array of such objects. Only the four int
 * fields and seven strings take part, so status and listType are never written or read and come
 * back as 0 after parse.
 */
package cn.com.drasator.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告条目, 服务器以JSON数组返回
 * 
 */
public class AdItem {
	/** 广告id */
	public int position;
	/** 1全屏布局 2简单布局 */
	public int showType;
	/** 1有缓存时开声音 */
	public int mode;
	/** 1循环播放 */
	public int level;
	/** 客户端设置: 0网络失败 1成功 2无内容 */
	public int status;
	/** 客户端设置: 1查询列表 2分页列表 */
	public int listType;
	public String content, url, startTime, version, bufferSize, iconUrl, title;

	/**
	 * A null string field passed to JSONObject.put removes that key, so parse later sees it as
	 * absent.
	 */
	public String serialize() {
		JSONObject o = new JSONObject();
		try {
			o.put("position", position).put("showType", showType).put("mode", mode).put("level", level)
					.put("content", content).put("url", url).put("startTime", startTime).put("version", version)
					.put("bufferSize", bufferSize).put("iconUrl", iconUrl).put("title", title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	/**
	 * serialize() 的反向
	 */
	public static AdItem parse(String data) throws JSONException {
		return parse(new JSONObject(data));
	}

	/**
	 * optInt gives 0 for a missing key. optString with a null fallback keeps absent strings as
	 * null rather than empty text, so a serialize and parse round trip preserves nulls.
	 */
	static AdItem parse(JSONObject o) {
		AdItem item = new AdItem();
		item.position = o.optInt("position");
		item.showType = o.optInt("showType");
		item.mode = o.optInt("mode");
		item.level = o.optInt("level");
		item.content = o.optString("content", null);
		item.url = o.optString("url", null);
		item.startTime = o.optString("startTime", null);
		item.version = o.optString("version", null);
		item.bufferSize = o.optString("bufferSize", null);
		item.iconUrl = o.optString("iconUrl", null);
		item.title = o.optString("title", null);
		return item;
	}

	/**
	 * Throws on invalid JSON or when an element is not an object. An empty array gives an empty
	 * result, not null.
	 */
	public static AdItem[] parseAll(byte[] data) throws Exception {
		JSONArray array = new JSONArray(new String(data, "UTF-8"));
		AdItem[] items = new AdItem[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = parse(array.getJSONObject(i));
		}
		return items;
	}
}
