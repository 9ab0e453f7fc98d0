/*
 * Stand-in for the old Sina Weibo SDK's request error (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
