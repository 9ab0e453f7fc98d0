/*
 * Stand-in for the Renren SDK's access token (a sign-in service, not rebuilt).
 */
package com.renn.rennsdk;

public class AccessToken {
	public String accessToken;
	/** Seconds. */
	public long expiresIn;

	public AccessToken() {
	}

	public AccessToken(String accessToken, long expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}
}
