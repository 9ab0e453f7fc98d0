/*
 * Stand-in for the old Sina Weibo SDK's statuses API (a sign-in service, not rebuilt): an update
 * is kept in StandInWeiboAccount.statuses.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInWeiboAccount;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * lat and lon are ignored; Weibo's statuses/update stores them as the post's place.
	 */
	public void update(final String content, String lat, String lon, RequestListener listener) {
		request(0, listener, new Answer() {
			@Override
			public String answer() throws JSONException {
				StandInWeiboAccount.statuses.add(content);
				JSONObject status = new JSONObject();
				status.put("id", StandInWeiboAccount.statuses.size());
				status.put("text", content);
				return status.toString();
			}
		});
	}
}
