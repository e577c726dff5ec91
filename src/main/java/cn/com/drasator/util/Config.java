package cn.com.drasator.util;

/**
 * 媒体广告的设置
 * 
 */
public class Config {
	/** 外部存储下的广告目录, 相对路径, 以"/"结尾 */
	public static String rootDir = "km/";
	/** 控制图标所在的子目录, 前后都不带"/" */
	public static String resDir = "res";
	/** 外部存储下的列表图标目录, 前后都带"/" */
	public static String iconDir = "/km/icon/";
	/** 广告服务地址 */
	public static String serverUrl = "http://km.example/ad";
	/** 控制图标和媒体文件的下载地址 */
	public static String resUrl = "http://km.example/res/";
	/** startAd 传入的应用密钥和市场 */
	public static String appKey = "", channel = "";
}
