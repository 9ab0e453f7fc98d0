/*
 * Stand-in for the old Tencent Open SDK's HTTP status error (a sign-in service, not rebuilt).
 */
package com.tencent.open;

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
