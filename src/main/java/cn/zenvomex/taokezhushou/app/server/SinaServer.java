/*
 * Fetches the people a Weibo user follows, or their followers, through the Weibo SDK's
 * FriendshipsAPI and turns them into SinaInviteBean items. Both public calls go through getUsers
 * and differ only in the cache key suffix and in the what that later tells onList which callback
 * to use. The base class answers from an hour-old list or reports no network. Otherwise one
 * request is sent, and its reply passes through sendReply and parse to the main looper.
 */
package cn.zenvomex.taokezhushou.app.server;

import android.content.Context;

import cn.zenvomex.taokezhushou.app.bean.SinaInviteBean;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.common.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 获取新浪微博好友(关注)和粉丝
 */
public class SinaServer extends ConstactsServer {

	private static final int FRIENDS_WHAT = 1;

	private static final int FOLLOWERS_WHAT = 2;

	/** 一次取的人数 (新浪最多200) */
	private static final int COUNT = 200;

	private SinaCallBack sinaCallBack;

	public SinaServer(Context context) {
		super(context);
	}

	/** 
	 *获取新浪好友(关注的人) 
	 */
	public void getFriends(SinaToken sinaToken) {
		getUsers(sinaToken, "Friends", FRIENDS_WHAT);
	}

	/** 
	 *获取粉丝列表 
	 */
	public void getFollowers(SinaToken sinaToken) {
		getUsers(sinaToken, "followers", FOLLOWERS_WHAT);
	}

	/**
	 * A list kept from the last hour is used as it is; otherwise it is asked for and kept.
	 */
	private void getUsers(SinaToken sinaToken, String suffix, final int what) {
		if (sinaToken == null || sinaToken.isNull()) {
			sendError("请重新授权!");
			return;
		}
		// Keys are per account and per list: an id of 123 gives "123SinaFriends" and
		// "123Sinafollowers".
		final String key = sinaToken.getSinaId() + "Sina" + suffix;
		if (!needsRequest(key, what)) {
			return;
		}
		FriendshipsAPI api = new FriendshipsAPI(new Oauth2AccessToken(sinaToken.getToken(),
				String.valueOf(sinaToken.getExpires_in())));
		RequestListener listener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				sendReply(key, response, what);
			}

			@Override
			public void onIOException(IOException e) {
				sendError("网络超时");
			}

			@Override
			public void onError(WeiboException e) {
				e.printStackTrace();
				sendError("获取好友列表失败!");
			}
		};
		// The SDK calls take the uid as a long, so the saved id string is converted first.
		long uid = StringUtils.toLong(sinaToken.getSinaId());
		if (what == FRIENDS_WHAT) {
			// Cursor 0 with COUNT 200 asks only for the first page, so at most 200 users come
			// back.
			api.friends(uid, COUNT, 0, true, listener);
		} else {
			api.followers(uid, COUNT, 0, true, listener);
		}
	}

	/** 
	 *解析json: the users of a friendships reply 
	 */
	@Override
	protected List<?> parse(String json) {
		// The reply is an object whose users array holds the people. When that array is absent,
		// the empty list below is posted instead of null.
		List<SinaInviteBean> lists = JSONArray.parseArray(JSONObject.parseObject(json).getString("users"),
				SinaInviteBean.class);
		return lists == null ? new ArrayList<SinaInviteBean>() : lists;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onList(int what, List<?> list) {
		if (sinaCallBack == null) {
			return;
		}
		// The what posted with the list picks the callback: FRIENDS_WHAT goes to onFriendsSuccess,
		// anything else to onFollowers.
		if (what == FRIENDS_WHAT) {
			sinaCallBack.onFriendsSuccess((List<SinaInviteBean>) list);
		} else {
			sinaCallBack.onFollowers((List<SinaInviteBean>) list);
		}
	}

	@Override
	protected void onError(String msg) {
		if (sinaCallBack != null) {
			sinaCallBack.onError(msg);
		}
	}

	public void setSinaCallBack(SinaCallBack sinaCallBack) {
		this.sinaCallBack = sinaCallBack;
	}

	/**
	 *界面回调 
	 */
	public interface SinaCallBack {
		void onFriendsSuccess(List<SinaInviteBean> list);

		void onFollowers(List<SinaInviteBean> list);

		void onError(String msg);
	}
}
