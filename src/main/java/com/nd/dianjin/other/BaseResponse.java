/*
 * Holds one reply. parseResponse decrypts and decompresses the body, reads it as a MsgPack map and
 * takes "code" as the error code. The typed getters never throw for missing or mistyped keys; they
 * fall back to 0, 0f, "" or an empty list.
 */
package com.nd.dianjin.other;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Web服务的应答: 3DES(会话密钥)解密、GZIP解压后的MsgPack表，"code"为结果码
 */
public class BaseResponse {

	/**
	 * Stays -1 until a reply parses; any exception while parsing resets it to -1.
	 */
	private int errorCode = -1;
	/** 解密解压后的MsgPack数据 */
	byte[] data;
	private Map<String, Object> map = Collections.emptyMap();

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void parseResponse(byte[] body) {
		try {
			data = GzipUtils.decompress(DesCipher.decrypt(body));
			map = MsgPackReader.readMap(data);
			// A reply with no numeric "code" yields 0, which callers treat as success.
			errorCode = getInt("code");
		} catch (Exception e) {
			Logger.error("BaseResponse", "bad response: " + e);
			errorCode = -1;
		}
	}

	public int getInt(String key) {
		Object value = map.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public float getFloat(String key) {
		Object value = map.get(key);
		return value instanceof Number ? ((Number) value).floatValue() : 0f;
	}

	public String getString(String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	@SuppressWarnings("unchecked")
	public <E> List<E> getList(String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<E>) value : Collections.<E> emptyList();
	}
}
