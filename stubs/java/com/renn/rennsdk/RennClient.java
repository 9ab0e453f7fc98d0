/*
 * Stand-in for the Renren SDK's RennClient (a sign-in service, not rebuilt): login completes at
 * once for StandInRennAccount, and its RennService answers from that account.
 */
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;

public class RennClient {

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	private static RennClient instance;

	private String appId;
	private String apiKey;
	private String secretKey;
	private String scope;
	private String tokenType;
	private LoginListener loginListener;
	private AccessToken accessToken;
	private Long uid;
	private RennService rennService;

	private RennClient() {
		rennService = new RennService(this);
	}

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void login(Activity activity) {
		accessToken = new AccessToken(StandInRennAccount.token, StandInRennAccount.expiresIn);
		uid = StandInRennAccount.uid;
		if (loginListener != null) {
			loginListener.onLoginSuccess();
		}
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/** For a token kept from an earlier login. */
	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public Long getUid() {
		return uid;
	}

	public RennService getRennService() {
		return rennService;
	}
}
