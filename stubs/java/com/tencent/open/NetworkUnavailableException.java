/*
 * Stand-in for the old Tencent Open SDK's no-network error (a sign-in service, not rebuilt).
 */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
