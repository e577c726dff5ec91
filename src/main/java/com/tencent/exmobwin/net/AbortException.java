/*
 * Checked exception with the fixed message "aborted" and no other state.
 */
package com.tencent.exmobwin.net;

/**
 * 请求被取消或无法继续
 *
 */
public class AbortException extends Exception {

	public AbortException() {
		super("aborted");
	}
}
