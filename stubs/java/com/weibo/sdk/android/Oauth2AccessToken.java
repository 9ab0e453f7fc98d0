/*
 * Stand-in for the old Sina Weibo SDK's access token (a sign-in service, not rebuilt).
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token;
	private String expiresIn;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresIn = expiresIn;
	}

	public String getToken() {
		return token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}
}
