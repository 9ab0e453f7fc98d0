package cn.zenvomex.taokezhushou.app.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.bean.RenrenInviteBean;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;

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

	private static final int ERROR_WHAT = 2;

	/** 一次取的人数 */
	private static final int PAGE_SIZE = 100;

	private Handler mHandler;

	private RenrenCallBack renrenCallBack;

	/**
	 * Callbacks run on the main looper, like TencentServer's.
	 */
	public RenrenServer(Context context) {
		super(context);
		mHandler = new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (renrenCallBack != null) {
					switch (msg.what) {
					case FRIENDS_WHAT:
						renrenCallBack.onFriendsSuccess((List<RenrenInviteBean>) msg.obj);
						break;
					case ERROR_WHAT:
						renrenCallBack.onError((String) msg.obj);
						break;
					}
				}
			}
		};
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
		final String key = renrenToken.getRenrenId() + "RenrenFriends";
		String json = getCache(key);
		if (!TextUtils.isEmpty(json)) {
			analyze(json);
			return;
		}
		if (!NetworkUtils.isConnected(getContext())) {
			sendError("请检查网络");
			return;
		}
		RennClient rennClient = RennClient.getInstance(getContext());
		rennClient.setAccessToken(new AccessToken(renrenToken.getToken(), renrenToken.getExpires_in()));
		ListUserFriendParam param = new ListUserFriendParam();
		param.setUserId(renrenToken.getRenrenId());
		param.setPageSize(PAGE_SIZE);
		param.setPageNumber(1);
		rennClient.getRennService().sendAsynRequest(param, new RennService.CallBack() {
			@Override
			public void onSuccess(RennResponse response) {
				String json = String.valueOf(response.getResponseArray());
				if (analyze(json)) {
					saveCache(key, json);
				}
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
	private boolean analyze(String json) {
		try {
			JSONArray users = JSONArray.parseArray(json);
			List<RenrenInviteBean> lists = new ArrayList<RenrenInviteBean>();
			for (int i = 0; i < users.size(); i++) {
				JSONObject user = users.getJSONObject(i);
				RenrenInviteBean bean = new RenrenInviteBean();
				bean.setId(user.getString("id"));
				bean.setName(user.getString("name"));
				JSONArray avatar = user.getJSONArray("avatar");
				for (int j = 0; avatar != null && j < avatar.size(); j++) {
					if ("HEAD".equals(avatar.getJSONObject(j).getString("size"))) {
						bean.setHead(avatar.getJSONObject(j).getString("url"));
					}
				}
				lists.add(bean);
			}
			mHandler.sendMessage(mHandler.obtainMessage(FRIENDS_WHAT, lists));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			sendError("获取好友列表错误");
			return false;
		}
	}

	private void sendError(String msg) {
		mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, msg));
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
