/*
 * Stand-in for the Renren SDK's user/friend/list parameters (a sign-in service, not rebuilt).
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;
import com.renn.rennsdk.StandInRennAccount;

import org.json.JSONException;

public class ListUserFriendParam extends RennParam {

	private Long userId;
	private Integer pageSize = 20;
	private Integer pageNumber = 1;

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	protected Object answer() throws JSONException {
		return userId == null ? null : StandInRennAccount.listFriends(userId, pageSize, pageNumber);
	}
}
