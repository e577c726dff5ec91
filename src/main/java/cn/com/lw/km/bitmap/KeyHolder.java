package cn.com.lw.km.bitmap;

/**
 * 密钥提供者类
 * 
 * 
 */
public class KeyHolder {

	/**
	 * 密钥
	 */
	public final static String key = KeyProvider.get("");

	/**
	 * 消耗掉对象
	 * 
	 * @param obj
	 */
	public static void consume(Object obj) {

	}

}
