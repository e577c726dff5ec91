/*
 * Decoding is delegated to KeyProvider.get, so the input comes back unchanged unless it is empty.
 */
package cn.com.lw.km.bitmap;

/**
 * 解出字符串, 空串解为默认密钥
 * 
 */
class StringCodec {

	static String decode(String value) {
		return KeyProvider.get(value);
	}
}
