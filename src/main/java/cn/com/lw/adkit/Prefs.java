/*
 * Holds the separator string used between fields when an ad object is stored as text.
 */
package cn.com.lw.adkit;

/**
 * 广告对象存为文本时各字段之间的分隔符。
 */
class Prefs {
	static final String SPLIT = "|#|";
}
