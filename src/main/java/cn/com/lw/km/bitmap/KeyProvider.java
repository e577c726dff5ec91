/*
 * Returns a non-empty name unchanged; an empty name yields this package's fixed default.
 */
package cn.com.lw.km.bitmap;

/**
 * 取密钥: 名字为空时是本包的默认密钥
 * 
 */
class KeyProvider {

	static String get(String name) {
		return name.length() > 0 ? name : "km";
	}
}
