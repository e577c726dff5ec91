/*
 * Checked exception with the fixed message "empty response" and no other state.
 */
package com.tencent.exmobwin.net;

/**
 * 响应没有内容
 *
 */
public class EmptyResponseException extends Exception {

	public EmptyResponseException() {
		super("empty response");
	}
}
