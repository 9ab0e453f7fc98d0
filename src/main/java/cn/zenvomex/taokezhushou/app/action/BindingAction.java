/*
 * Links a Sina Weibo, QQ or Renren account to the logged-in app account. An authorization screen
 * or the Renren SDK login hands a token, user id and expiry to an onComplete method, which passes
 * them to startBinding. startBinding checks the network and the stored app session, then sends the
 * data to ApiClient.bindingToken. When the server confirms, the abstract hook for that network
 * lets a subclass store the result. The host activity must forward its onActivityResult here so
 * the Sina and QQ web flows finish, and a handler on the main looper carries Renren-cancel and
 * Weibo-listener events back to the activity.
 */
package cn.zenvomex.taokezhushou.app.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.ClearCache;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.app.ui.BaseActivity;
import cn.zenvomex.taokezhushou.app.ui.IndexTabActivity;

import com.alibaba.fastjson.JSONObject;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public abstract class BindingAction {
	protected final static String TAG = "Binding";

	/**
	 * These request codes tell onActivityResult which authorization screen returned. QQ and Qzone
	 * results go to the Tencent SDK; Sina and QQ-web extras are read here directly.
	 */
	public final static int REQUEST_CODE_SINA = 10901;
	public final static int REQUEST_CODE_QQ = 5657;
	public final static int REQUEST_CODE_QQWEB = 13;
	public final static int REQUEST_CODE_QZONE = 5658;

	private BaseActivity activity;
	/**
	 * Created on demand in onActivityResult and later used by cleartBindingCache to log out a
	 * valid session.
	 */
	private Tencent tencent;

	public BindingAction(BaseActivity ac) {
		activity = ac;
	}

	/**
	 * Sina is handled only with RESULT_OK and non-null data. Any other result falls into the else
	 * branch and is checked against the remaining codes in turn.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_SINA == requestCode && Activity.RESULT_OK == resultCode && data != null) {
			Bundle bundle = data.getExtras();
			onComplete(bundle, "sinaId");

		} else {
			// The Tencent instance is created only when the first QQ or Qzone result arrives, then
			// reused.
			if (REQUEST_CODE_QQ == requestCode) {
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
				}
				tencent.onActivityResult(requestCode, resultCode, data);
			}
			if (REQUEST_CODE_QZONE == requestCode) {
				if (tencent == null) {
					tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
				}
				tencent.onActivityResult(requestCode, resultCode, data);
			}
			// The QQ web flow, like Sina, needs RESULT_OK and an intent; its extras are bound
			// under type "QQ".
			if (REQUEST_CODE_QQWEB == requestCode && Activity.RESULT_OK == resultCode && data != null) {
				System.out.println("跑到这里了");
				System.out.println("返回码" + resultCode);
				Bundle bundle = data.getExtras();
				onComplete(bundle, "QQ");

			}
		}
	}

	/**
	 * QQ bundles carry the user id as "openid" and other networks as "uid". The expires_in string
	 * is parsed with StringUtils.toLong and turned back into text, so "7200" is passed on as
	 * "7200".
	 */
	public void onComplete(Bundle data, String Type) {
		String token = data.getString("access_token");

		String uid = null;
		if ("QQ".equals(Type))
			uid = data.getString("openid");
		else
			uid = data.getString("uid");
		long expires_in = StringUtils.toLong(data.getString("expires_in"));
		startBinding(token, Type, uid, expires_in + "");
	}
	
	//人人使用
	public void onComplete(String rrtoken,String id,String time){
		// Renren path, called from the RennClient login listener with the Renren uid and expiry;
		// the type is fixed to "renren".
		long expires_in = StringUtils.toLong(time);
		startBinding(rrtoken, "renren", id, expires_in + "");
		
	}

	/**
	 * Needs a connection and a stored app session. Without a session the user is sent to login,
	 * and this activity and the index tab (if it exists) are finished instead of binding.
	 */
	private void startBinding(String authToken, String type, String id, String exTime) {
		if (!NetworkUtils.isConnected(activity)) {
			activity.showToast("请检查网络是否连接正常!");
			return;
		}

		TaokeTokenBean token = TaokeTokenBean.getInstance(activity);
		if (token.isNull()) {
			UITrance.tranceLoginActivity(activity);
			if (IndexTabActivity.getIntance() != null) {
				activity.finish();
				IndexTabActivity.getIntance().finish();
			}
			return;
		}

		// Only the id slot matching the type is filled. For example, type "QQ" with id "abc" sends
		// sinaId null, QQ "abc" and renren null.
		String sinaId = "sinaId".equals(type) ? id : null;
		String QQ = "QQ".equals(type) ? id : null;
		String renren = "renren".equals(type) ? id : null;
		ApiClient.bindingToken(token.getSid(), token.getUid(), authToken, exTime, sinaId, QQ, renren ,type,new ApiClient.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				activity.getWaitDialog().setMessage("绑定");
				activity.getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The cache is cleared and the dialog closed before the reply is parsed, so this
				// happens on every server answer, including errors.
				cleartBindingCache(activity);
				activity.getWaitDialog().cancel();
				try {
					if (TextUtils.isEmpty(t)) {
						activity.showToast("绑定失败!");
					} else {
						JSONObject json = JSONObject.parseObject(t);
						String error = json.getString("error");

						// Error "1149" means the social account is bound to another user. Error
						// "0" with data "1" is success, "0" with any other data is a failure, and
						// any other code is shown raw.
						if ("1149".equals(error)) {
							activity.showToast("已经被其他帐号绑定");
							return;
						} else if ("0".equals(error)) {// 成功
							if ("1".equals(json.getString("data"))) {
								activity.showToast("绑定成功!");
								// Only these three type strings reach a success hook.
								if ("QQ".equals(type)) {// qq的分支
									bindingQQSuccess(id, authToken, exTime);
								} else if ("sinaId".equals(type)) {
									bindingSinaSuccess(id, authToken, exTime);
								}else if("renren".equals(type)){
									//id里面传过来的是人人ID
									bindingRRSuccess(id, authToken, exTime);
								}
							} else {
								activity.showToast("绑定失败!");
							}
						} else {
							activity.showToast("errorCode:" + error);
						}
					}
				} catch (Exception e) {
					// Catches reply bodies that are not valid JSON, and exceptions thrown by the
					// success hooks.
					Log.e(TAG, "解析错误!", e);
					activity.showToast("解析错误!");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				cleartBindingCache(activity);
				activity.getWaitDialog().cancel();
				activity.showToast("网络错误!");
			};
		});
	}

	/**
	 * Clears the web cache through ClearCache and logs out the Tencent session when one is valid.
	 */
	private void cleartBindingCache(Activity activity) {
		ClearCache.clearWebCache(activity);
		if (tencent != null && tencent.isSessionValid()) {
			tencent.logout(activity);
		}

	}

	/**
	 * The result comes back through onActivityResult with REQUEST_CODE_SINA.
	 */
	public void onBindingSina() {
		UITrance.tranceSinaAuth(activity, REQUEST_CODE_SINA);
	}

	
	/**
	 * Configures the Renren client with app keys, scope and bearer token type, then logs in.
	 * Success feeds onComplete with the token, uid and expiry; cancel posts message 3 for a
	 * failure toast.
	 */
	public void onBindingRenn(){
		final RennClient rennClient = RennClient.getInstance(activity);
		rennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		rennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album read_user_comment read_user_share publish_blog publish_share send_notification photo_upload status_update create_album publish_comment publish_feed");
		rennClient.setTokenType("bearer");
		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				AccessToken accessToken = rennClient.getAccessToken();
				onComplete(accessToken.accessToken,rennClient.getUid()+"", accessToken.expiresIn + "" );
			}
			@Override
			public void onLoginCanceled() {
				handler.sendMessage(handler.obtainMessage(3));
			}
		});
		rennClient.login(activity);
	}

	/**
	 * The result comes back through onActivityResult with REQUEST_CODE_QQWEB.
	 */
	public void onBindingQQ() {
		UITrance.tranceQQAuth(activity, REQUEST_CODE_QQWEB);
	}

	/**
	 * Runs on the main looper whatever thread posts. Message 3 shows a failure toast; message 4
	 * treats obj as a Sina result Bundle.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				activity.showToast("绑定失败!");
				break;
			case 4:
				Bundle data = (Bundle) msg.obj;
				onComplete(data, "sinaId");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Forwards Weibo SDK callbacks to the handler: completion as message 4, errors as message 3,
	 * and cancel is ignored.
	 */
	class SinaAuthLisener implements WeiboAuthListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle data) {
			handler.sendMessage(handler.obtainMessage(4, data));
		}

		@Override
		public void onError(WeiboDialogError error) {
			handler.sendMessage(handler.obtainMessage(3));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			handler.sendMessage(handler.obtainMessage(3));
		}
	}

	/**
	 * Called only after the server reports error "0" and data "1", with the id, auth token and
	 * expiry string.
	 */
	protected abstract void bindingSinaSuccess(String sinaId, String token, String time);
	protected abstract void bindingRRSuccess(String rennId, String token, String time);
	protected abstract void bindingQQSuccess(String openId, String token, String time);

}
