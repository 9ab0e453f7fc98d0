/*
 * Fetches a QQ user's followed accounts and fans from the QQ graph API and hands them to a
 * registered callback on the main thread as TencentInviteBean lists. getFriends and getFollowers
 * first look in a per-user cache and parse any hit through analyze. On a miss they check
 * connectivity, set the access token on the Tencent instance and issue an async GET, whose
 * listener caches and parses a successful reply. Every outcome, whether a list or an error text,
 * is posted as a Message to mHandler, and the message's what code selects which callback method
 * runs.
 */
package cn.zenvomex.taokezhushou.app.server;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.TencentInviteBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;

import com.alibaba.fastjson.JSONArray;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 获取腾讯微博好友 
 */
public class TencentServer extends ConstactsServer {
	
	/**
	 * Message.what codes shared by the request methods, analyze and the handler. FRIENDS_WHAT or
	 * FOLLOWERS_WHAT is passed into analyze so the parsed list reaches the matching callback
	 * method.
	 */
	private static final int FRIENDS_WHAT=1;
	
	private static final int FOLLOWERS_WHAT=2;
	
	private static final int ERROR_WHAT=3;
 
	private Tencent tencent;

	private Context mContext;
	
	private Handler mHandler;
	
	private TencenCallback tencenCallback;

	public TencentServer(Context context) {
		super(context);
		tencent=Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mContext=context;
		// Bound to the main looper, so every callback method runs on the UI thread whichever
		// thread sends the message.
		mHandler=new Handler(Looper.getMainLooper()){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The callback is read when each message is handled, so a message that arrives
				// while none is set is dropped, not queued.
				if(tencenCallback!=null){
					switch (msg.what) {
					case FOLLOWERS_WHAT:
						tencenCallback.onFollowers((List<TencentInviteBean>) msg.obj);
						break;
					case FRIENDS_WHAT:
						tencenCallback.onFriendsSuccess((List<TencentInviteBean>) msg.obj);
						break;
					case ERROR_WHAT:
						tencenCallback.onError((String) msg.obj);
						break;
					}
				}
				
			}
		};
	}
	/** 
	 *获取腾讯好友 
	 */
	public void getFriends(QQToken qqToken) {
		// A missing or empty token ends the call silently, with no error message posted.
		if (qqToken == null || qqToken.isNull()) {
			return;
		}
		// The key is the QQ id plus a suffix, so friends and followers of one user are cached
		// apart; for example, id 123 gives 123Friends here and 123followers in getFollowers.
		final String key = qqToken.getQqId() + "Friends";
		String json = getTemp(key);
		// While a response cached for this id is fresh, it is parsed from the cache and no request
		// is made.
		if (!TextUtils.isEmpty(json)) {
			analyze(json,FRIENDS_WHAT);
		}else{
			// Offline with no cached copy: one error message is posted and no request is made.
			if(!NetworkUtils.isConnected(mContext)){
				mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "请检查网络"));
				return;
			}
			// The token is stored on the Tencent instance first and then read back for the
			// access_token parameter. expires_in is turned into a string by concatenation.
			tencent.setAccessToken(qqToken.getToken(),qqToken.getExpires_in()+"");
			Bundle bParams = new Bundle();
			bParams.putString("openid", qqToken.getQqId());
			bParams.putString("access_token", tencent.getAccessToken());
			bParams.putString("oauth_consumer_key","YOUR_QQ_APP_ID");
			bParams.putString("format", "json");
			// Only the first page is asked for: at most 30 entries starting at index 0.
			bParams.putString("reqnum", "30");
			bParams.putString("startindex", "0");
			bParams.putString("mode","1");
			// Every failure callback posts the same timeout text, whatever kind of exception it
			// receives.
			IRequestListener requestListener = new IRequestListener() {
				@Override
				public void onUnknowException(Exception e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onJSONException(JSONException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onIOException(IOException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onHttpStatusException(HttpStatusException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onComplete(JSONObject response, Object state) {
					System.out.println("JSON"+response.toString());
					try {
						// A ret of 0 means success, and the raw response is cached before it is
						// parsed, so later calls read it from the cache. A ret of 10030 asks the
						// user to authorise again. Any other code, or a response with no ret field
						// (getInt throws), ends in the generic failure text.
						int ret = response.getInt("ret");
						if (ret == 0) {
							saveTemp(key, response.toString());
							analyze(response.toString(),FRIENDS_WHAT);
						} else if (ret == 10030) {
							mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "请重新授权!"));
						} else {
							System.out.println("ret"+ret);
							mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "获取好友列表失败!"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "获取好友列表失败!"));
					}
				}
			};
			// Returns at once; results come back only through requestListener and then mHandler.
			tencent.requestAsync("https://graph.qq.com/relation/get_idollist",bParams,"GET", requestListener, null);
		}

	}
	/** 
	 *获取粉丝列表 
	 */
	public void getFollowers(QQToken qqToken) {
		if (qqToken == null || qqToken.isNull()) {
			return;
		}
		// Same cache-first flow as getFriends, against the fans list endpoint and under its own
		// key.
		final String key = qqToken.getQqId() + "followers";
		String json = getTemp(key);
		if (!TextUtils.isEmpty(json)) {
			analyze(json,FOLLOWERS_WHAT);
		}else{
			if(!NetworkUtils.isConnected(mContext)){
				mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "请检查网络"));
				return;
			}
			tencent.setAccessToken(qqToken.getToken(),qqToken.getExpires_in()+"");
			Bundle bParams = new Bundle();
			bParams.putString("openid", qqToken.getQqId());
			bParams.putString("access_token", qqToken.getToken());
			bParams.putString("oauth_consumer_key","YOUR_QQ_APP_ID");
			bParams.putString("format", "json");
			bParams.putString("reqnum", "30");
			bParams.putString("startindex", "0");
			bParams.putString("mode","1");
			IRequestListener requestListener = new IRequestListener() {
				@Override
				public void onUnknowException(Exception e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onJSONException(JSONException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onIOException(IOException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onHttpStatusException(HttpStatusException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
					mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "网络超时"));
				}
				@Override
				public void onComplete(JSONObject response, Object state) {
					try {
						// Same ret handling as getFriends: 0 caches and parses, 10030 asks for new
						// authorisation, and anything else posts a failure.
						int ret = response.getInt("ret");
						if (ret == 0) {
							saveTemp(key, response.toString());
							analyze(response.toString(),FOLLOWERS_WHAT);
						} else if (ret == 10030) {
							mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "请重新授权!"));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "获取好友列表失败!"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "获取好友列表失败!"));
					}

				}
			};
			tencent.requestAsync("https://graph.qq.com/relation/get_fanslist",bParams,"GET", requestListener, null);
		}

	}
	/** 
	 *解析json 
	 */
	private void analyze(String json, int what) {
		try {
			List<TencentInviteBean> lists = JSONArray.parseArray(com.alibaba.fastjson.JSONObject.parseObject(json).getJSONObject("data").getString("info"),TencentInviteBean.class);
			mHandler.sendMessage(mHandler.obtainMessage(what, lists));
		} catch (Exception e) {
			mHandler.sendMessage(mHandler.obtainMessage(ERROR_WHAT, "获取好友列表错误"));
			e.printStackTrace();
		}
	}
	/**
	 *缓存 
	 */
	private void saveTemp(String key,String value){
		saveCache(key, value);
	}
	/**
	 *取缓存 (an hour old at most, see ConstactsServer)
	 */
	private String getTemp(String key){
		return getCache(key);
	}
	/**
	 * May be replaced, or cleared with null, at any time; only messages handled after the change
	 * see the new value.
	 */
	public void setTencenCallback(TencenCallback tencenCallback) {
		this.tencenCallback = tencenCallback;
	}



	/**
	 *界面回调 
	 */
	public interface TencenCallback{
		void onFriendsSuccess(List<TencentInviteBean> list);
		void onFollowers(List<TencentInviteBean> list);
		void onError(String msg);
	}
}
