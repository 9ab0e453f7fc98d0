/*
 * Stand-in for the old Tencent Open SDK's Tencent (a sign-in service, not rebuilt): login completes
 * at once for StandInQQAccount, and requestAsync answers at once from that account.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private String appId;
	private String openId;
	private String accessToken;
	private String expiresIn;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		openId = StandInQQAccount.openid;
		accessToken = StandInQQAccount.token;
		expiresIn = StandInQQAccount.expiresIn;
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", expiresIn);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
			return;
		}
		listener.onComplete(response);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresIn = null;
	}

	/** The SDK's own sign-in screens are not used here, so no result is for it. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Answers user/get_user_info, relation/get_idollist and relation/get_fanslist. A token or
	 * openid other than the account's gets ret 100016.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		String token = params != null && params.containsKey("access_token")
				? params.getString("access_token") : accessToken;
		String openid = params != null && params.containsKey("openid")
				? params.getString("openid") : openId;
		try {
			JSONObject response;
			if (!StandInQQAccount.accepts(token, openid)) {
				response = new JSONObject();
				response.put("ret", 100016);
				response.put("msg", "access token check failed");
			} else if (graphPath.endsWith("user/get_user_info")) {
				response = StandInQQAccount.userInfo();
			} else if (graphPath.endsWith("relation/get_idollist")) {
				response = StandInQQAccount.friends(StandInQQAccount.idols, intParam(params, "startindex", 0),
						intParam(params, "reqnum", 30));
			} else if (graphPath.endsWith("relation/get_fanslist")) {
				response = StandInQQAccount.friends(StandInQQAccount.fans, intParam(params, "startindex", 0),
						intParam(params, "reqnum", 30));
			} else {
				listener.onHttpStatusException(new com.tencent.open.HttpStatusException("http status code error:404"), state);
				return;
			}
			listener.onComplete(response, state);
		} catch (JSONException e) {
			listener.onJSONException(e, state);
		}
	}

	private static int intParam(Bundle params, String key, int value) {
		if (params == null || TextUtils.isEmpty(params.getString(key))) {
			return value;
		}
		try {
			return Integer.parseInt(params.getString(key));
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
