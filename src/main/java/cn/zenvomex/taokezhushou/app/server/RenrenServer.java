/*
 * Fetches the signed-in user's Renren friends through the Renren SDK and turns them into
 * RenrenInviteBean items. getFriends checks the token, then lets the base class answer with the
 * hour-old list or report no network. Otherwise it sends one asynchronous page request, and the
 * reply goes through sendReply, which calls parse and posts to the main looper. onList and onError
 * then hand the result to the RenrenCallBack, if one is set.
 */
package cn.zenvomex.taokezhushou.app.server;

import android.content.Context;

import cn.zenvomex.taokezhushou.app.bean.RenrenInviteBean;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.RennService;
import com.renn.rennsdk.param.ListUserFriendParam;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 获取人人好友 
 */
public class RenrenServer extends ConstactsServer {

	private static final int FRIENDS_WHAT = 1;

	/** 一次取的人数 */
	private static final int PAGE_SIZE = 100;

	private RenrenCallBack renrenCallBack;

	public RenrenServer(Context context) {
		super(context);
	}

	/**
	 * 获取人人好友: a list kept from the last hour is used as it is; otherwise it is asked for with
	 * the saved token and kept.
	 */
	public void getFriends(RenrenToken renrenToken) {
		if (renrenToken == null || renrenToken.isNull()) {
			sendError("请重新授权!");
			return;
		}
		// The list is kept per Renren account, so one account's kept friends are never shown for
		// another.
		final String key = renrenToken.getRenrenId() + "RenrenFriends";
		if (!needsRequest(key, FRIENDS_WHAT)) {
			return;
		}
		RennClient rennClient = RennClient.getInstance(getContext());
		rennClient.setAccessToken(new AccessToken(renrenToken.getToken(), renrenToken.getExpires_in()));
		ListUserFriendParam param = new ListUserFriendParam();
		param.setUserId(renrenToken.getRenrenId());
		param.setPageSize(PAGE_SIZE);
		// Only the first page is asked for, so at most PAGE_SIZE (100) friends come back.
		param.setPageNumber(1);
		rennClient.getRennService().sendAsynRequest(param, new RennService.CallBack() {
			@Override
			public void onSuccess(RennResponse response) {
				// The response array is turned back into JSON text, so the same string can be
				// parsed now and kept for the next hour.
				sendReply(key, String.valueOf(response.getResponseArray()), FRIENDS_WHAT);
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				sendError("获取好友列表失败!");
			}
		});
	}

	/**
	 * 解析json: users with id, name and avatar [{size, url}]; the HEAD size is the picture.
	 */
	@Override
	protected List<?> parse(String json) {
		JSONArray users = JSONArray.parseArray(json);
		List<RenrenInviteBean> lists = new ArrayList<RenrenInviteBean>();
		for (int i = 0; i < users.size(); i++) {
			JSONObject user = users.getJSONObject(i);
			RenrenInviteBean bean = new RenrenInviteBean();
			bean.setId(user.getString("id"));
			bean.setName(user.getString("name"));
			JSONArray avatar = user.getJSONArray("avatar");
			for (int j = 0; avatar != null && j < avatar.size(); j++) {
				// When several avatar entries are HEAD, the last one wins; with none, head stays
				// unset.
				if ("HEAD".equals(avatar.getJSONObject(j).getString("size"))) {
					bean.setHead(avatar.getJSONObject(j).getString("url"));
				}
			}
			lists.add(bean);
		}
		return lists;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onList(int what, List<?> list) {
		// Results are posted, not called directly, so a callback set right after getFriends on the
		// main thread still receives even a kept list. With no callback set, results are dropped.
		if (renrenCallBack != null) {
			renrenCallBack.onFriendsSuccess((List<RenrenInviteBean>) list);
		}
	}

	@Override
	protected void onError(String msg) {
		if (renrenCallBack != null) {
			renrenCallBack.onError(msg);
		}
	}

	public void setRenrenCallBack(RenrenCallBack renrenCallBack) {
		this.renrenCallBack = renrenCallBack;
	}

	/**
	 *界面回调 
	 */
	public interface RenrenCallBack {
		void onFriendsSuccess(List<RenrenInviteBean> list);

		void onError(String msg);
	}
}
