/*
 * Stand-in for the old Sina Weibo SDK's Weibo (a sign-in service, not rebuilt): authorize completes
 * at once for StandInWeiboAccount.
 */
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;

public class Weibo {

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/**
	 * activity is ignored; the SDK instead opens its sign-in dialog over it.
	 */
	public void authorize(Activity activity, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", StandInWeiboAccount.token);
		values.putString("uid", StandInWeiboAccount.uid);
		values.putString("expires_in", StandInWeiboAccount.expiresIn);
		values.putString("remind_in", StandInWeiboAccount.expiresIn);
		listener.onComplete(values);
	}
}
