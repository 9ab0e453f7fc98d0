/*
 * Stand-in for the Renren SDK's RennService (a sign-in service, not rebuilt): requests answer at
 * once from StandInRennAccount, and only for its token.
 */
package com.renn.rennsdk;

import org.json.JSONException;

public class RennService {

	public interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}

	private RennClient client;

	RennService(RennClient client) {
		this.client = client;
	}

	public void sendAsynRequest(RennParam param, CallBack callBack) {
		if (!StandInRennAccount.accepts(client.getAccessToken())) {
			callBack.onFailed("invalid_authorization.INVALID-TOKEN", "access token is invalid");
			return;
		}
		Object response;
		try {
			response = param.answer();
		} catch (JSONException e) {
			callBack.onFailed("internal_error", e.getMessage());
			return;
		}
		if (response == null) {
			callBack.onFailed("invalid_request.USER-NOT-EXIST", "user does not exist");
			return;
		}
		callBack.onSuccess(new RennResponse(response));
	}
}
