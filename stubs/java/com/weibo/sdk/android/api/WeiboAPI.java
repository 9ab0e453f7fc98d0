/*
 * Stand-in for the old Sina Weibo SDK's API base (a sign-in service, not rebuilt): requests answer
 * at once from StandInWeiboAccount, and only for its token and uid.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInWeiboAccount;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;

public abstract class WeiboAPI {

	interface Answer {
		String answer() throws JSONException;
	}

	private Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The listener runs on the calling thread before this returns; the SDK calls it from a worker
	 * thread.
	 */
	void request(long uid, RequestListener listener, Answer answer) {
		if (accessToken == null || !StandInWeiboAccount.accepts(accessToken.getToken())) {
			listener.onError(new WeiboException("invalid_access_token", 21332));
			return;
		}
		if (uid != 0 && !String.valueOf(uid).equals(StandInWeiboAccount.uid)) {
			listener.onError(new WeiboException("User does not exists!", 20003));
			return;
		}
		String response;
		try {
			response = answer.answer();
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
			return;
		}
		listener.onComplete(response);
	}
}
