/*
 * Stand-in for the Renren SDK's user/get parameters (a sign-in service, not rebuilt).
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;
import com.renn.rennsdk.StandInRennAccount;

import org.json.JSONException;

public class GetUserParam extends RennParam {

	private Long userId;

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Override
	protected Object answer() throws JSONException {
		return userId == null ? null : StandInRennAccount.getUser(userId);
	}
}
