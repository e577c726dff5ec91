/*
 * Identity pass-through: decode returns its argument unchanged.
 */
package cn.com.lw.adk.c;

/**
 * 常量的解码。常量以明文保存，原样返回（空串也可）。
 */
public class Codec {
	public static String decode(String text) {
		return text;
	}
}
