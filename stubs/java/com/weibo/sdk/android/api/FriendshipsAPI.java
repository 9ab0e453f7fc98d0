/*
 * Stand-in for the old Sina Weibo SDK's friendships API (a sign-in service, not rebuilt): the
 * friends and followers of StandInWeiboAccount, a page at a time.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.StandInWeiboAccount;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;

public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * trim_status is ignored: these users carry no status, which Weibo's reply embeds, trimmed
	 * when asked.
	 */
	public void friends(long uid, final int count, final int cursor, boolean trim_status,
			RequestListener listener) {
		request(uid, listener, new Answer() {
			@Override
			public String answer() throws JSONException {
				return StandInWeiboAccount.usersJson(StandInWeiboAccount.friends, count, cursor);
			}
		});
	}

	public void followers(long uid, final int count, final int cursor, boolean trim_status,
			RequestListener listener) {
		request(uid, listener, new Answer() {
			@Override
			public String answer() throws JSONException {
				return StandInWeiboAccount.usersJson(StandInWeiboAccount.followers, count, cursor);
			}
		});
	}
}
