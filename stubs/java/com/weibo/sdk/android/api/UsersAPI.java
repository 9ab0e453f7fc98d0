/*
 * Stand-in for the old Sina Weibo SDK's users API (a sign-in service, not rebuilt): users/show of
 * StandInWeiboAccount.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInWeiboAccount;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * Another user's uid gets an error, unlike Weibo's users/show.
	 */
	public void show(long uid, RequestListener listener) {
		request(uid, listener, new Answer() {
			@Override
			public String answer() throws org.json.JSONException {
				return StandInWeiboAccount.showJson();
			}
		});
	}
}
