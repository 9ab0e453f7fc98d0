/*
 * Stand-in for the old Sina Weibo SDK's sign-in dialog error (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
