/*
 * Signs the user in with Weibo, QQ or Renren, then with the app's own server. Each button checks
 * the network, runs the platform's sign-in, saves the platform token and fetches the user's
 * profile. Every path then ends in login, which keeps that profile and sends type, id and token to
 * the server. Results and errors pass through runOnUiThread, so the wait dialog and the toasts are
 * touched on the main thread whichever thread the SDK answers on. The dialog is opened by loading
 * and closed by loaded on every path except a known account, where it stays open through the user
 * info step.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.api.AnalyzeException;
import cn.zenvomex.taokezhushou.app.api.ApiClient;
import cn.zenvomex.taokezhushou.app.api.ErrorCode;
import cn.zenvomex.taokezhushou.app.bean.AUserBean;
import cn.zenvomex.taokezhushou.app.bean.LoginType;
import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;
import cn.zenvomex.taokezhushou.app.common.NetworkUtils;
import cn.zenvomex.taokezhushou.app.common.StringUtils;
import cn.zenvomex.taokezhushou.app.common.TelephoneInfoUtils;
import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.common.UITrance;
import cn.zenvomex.taokezhushou.weibo.SinaAuth;

import com.alibaba.fastjson.JSONObject;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.RennService;
import com.renn.rennsdk.param.GetUserParam;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * 登录: 新浪微博、QQ或人人. The platform signs in first and its token and profile are kept; then
 * login tells a known account, which goes to the tabs, from a new one, which registers from
 * PhoneActivity. Registration's exit broadcast closes this screen too.
 */
public class LoginActivity extends BaseActivity implements SinaAuth.SinaAuthCallback {

	/**
	 * The same app id creates the Tencent instance and is sent as oauth_consumer_key.
	 */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/** login 回答这个错误码: 帐号还没有注册 */
	private static final String NOT_REGISTERED = "1115";

	private Tencent tencent;

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(exitReceiver, new IntentFilter(ARegisterActivity.BROADCASE_EXIT_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	private boolean checkNetwork() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(R.string.not_network);
			return false;
		}
		return true;
	}

	/**
	 * 新浪微博登录: SinaAuth saves the token and calls authSuccess.
	 */
	public void onSinaLogin(View v) {
		if (!checkNetwork()) {
			return;
		}
		SinaAuth sinaAuth = SinaAuth.getInstance(this);
		// This activity receives the result through authSuccess or authError.
		sinaAuth.setOnSinaAuthCallback(this);
		sinaAuth.onStartAuth();
	}

	@Override
	public void authSuccess(final SinaToken sinaToken) {
		// The wait dialog opens before the profile request; platformError or login's later steps
		// close it.
		loading("获取新浪微博资料");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(sinaToken.getToken(),
				String.valueOf(sinaToken.getExpires_in()));
		// UsersAPI.show with the Weibo id answers with the raw profile JSON, which is passed to
		// login unchanged.
		new UsersAPI(accessToken).show(StringUtils.toLong(sinaToken.getSinaId()), new RequestListener() {
			@Override
			public void onComplete(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						login(AUserBean.TYPE_SINAID, sinaToken.getSinaId(), sinaToken.getToken(),
								sinaToken.getExpires_in(), response);
					}
				});
			}

			@Override
			public void onIOException(IOException e) {
				platformError("网络超时");
			}

			@Override
			public void onError(WeiboException e) {
				platformError("获取新浪微博资料失败!");
			}
		});
	}

	@Override
	public void authError(String msg) {
		showToast(msg);
	}

	/**
	 * QQ登录: the token is saved, then get_user_info gives the profile.
	 */
	public void onQQLogin(View v) {
		if (!checkNetwork()) {
			return;
		}
		if (tencent == null) {
			// The Tencent instance is made once and then reused, including by getQQUserInfo, which
			// depends on it.
			tencent = Tencent.createInstance(QQ_APP_ID, this);
		}
		tencent.login(this, "get_user_info,get_idollist,get_fanslist", new IUiListener() {
			@Override
			public void onComplete(org.json.JSONObject response) {
				QQToken qqToken = QQToken.getInstance(LoginActivity.this);
				// The reply's openid, access_token and expires_in are saved first, so the token is
				// kept even if the profile request fails.
				qqToken.setQqId(response.optString("openid"));
				qqToken.setToken(response.optString("access_token"));
				qqToken.setExpires_in(StringUtils.toLong(response.optString("expires_in")));
				qqToken.save(LoginActivity.this);
				getQQUserInfo(qqToken);
			}

			@Override
			public void onError(UiError e) {
				platformError("QQ登录失败!");
			}

			// A cancel leaves the screen as it was; no wait dialog is open yet at this point.
			@Override
			public void onCancel() {
			}
		});
	}

	private void getQQUserInfo(final QQToken qqToken) {
		loading("获取QQ资料");
		Bundle params = new Bundle();
		params.putString("openid", qqToken.getQqId());
		params.putString("access_token", qqToken.getToken());
		params.putString("oauth_consumer_key", QQ_APP_ID);
		params.putString("format", "json");
		// QQRequestListener covers every failure, so only onComplete is written here.
		tencent.requestAsync("https://graph.qq.com/user/get_user_info", params, "GET", new QQRequestListener() {
			@Override
			public void onComplete(final org.json.JSONObject response, Object state) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A ret of 0 means success; a missing ret counts as -1 and fails.
						if (response.optInt("ret", -1) == 0) {
							login(AUserBean.TYPE_QQ, qqToken.getQqId(), qqToken.getToken(),
									qqToken.getExpires_in(), response.toString());
						} else {
							platformError("获取QQ资料失败!");
						}
					}
				});
			}
		}, null);
	}

	/**
	 * 人人登录: RennClient signs in, the token is saved, then user/get gives the profile.
	 */
	public void onRenrenLogin(View v) {
		if (!checkNetwork()) {
			return;
		}
		final RennClient rennClient = RennClient.getInstance(this);
		rennClient.init("YOUR_RENREN_APP_ID", "YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY");
		rennClient.setScope("read_user_blog read_user_photo read_user_status read_user_album read_user_comment read_user_share publish_blog publish_share send_notification photo_upload status_update create_album publish_comment publish_feed");
		rennClient.setTokenType("bearer");
		rennClient.setLoginListener(new RennClient.LoginListener() {
			@Override
			public void onLoginSuccess() {
				AccessToken accessToken = rennClient.getAccessToken();
				RenrenToken renrenToken = RenrenToken.getInstance(LoginActivity.this);
				renrenToken.setToken(accessToken.accessToken);
				// The SDK's access token and expiry, and the client's uid, are saved before the
				// profile request is made.
				renrenToken.setExpires_in(accessToken.expiresIn);
				renrenToken.setRenrenId(rennClient.getUid());
				renrenToken.save(LoginActivity.this);
				getRenrenUserInfo(rennClient, renrenToken);
			}

			@Override
			public void onLoginCanceled() {
			}
		});
		rennClient.login(this);
	}

	private void getRenrenUserInfo(RennClient rennClient, final RenrenToken renrenToken) {
		loading("获取人人资料");
		GetUserParam param = new GetUserParam();
		param.setUserId(renrenToken.getRenrenId());
		rennClient.getRennService().sendAsynRequest(param, new RennService.CallBack() {
			@Override
			public void onSuccess(final RennResponse response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// PhoneActivity reads the profile as one key=value pair around
						// {"response":user}.
						Map<String, String> profile = new HashMap<String, String>();
						// With one entry, HashMap's toString gives {type={"response":user}}, where
						// type is the value of AUserBean.TYPE_RENREN.
						profile.put(AUserBean.TYPE_RENREN, "{\"response\":" + response.getResponseObject() + "}");
						login(AUserBean.TYPE_RENREN, String.valueOf(renrenToken.getRenrenId()),
								renrenToken.getToken(), renrenToken.getExpires_in(), profile.toString());
					}
				});
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				platformError("获取人人资料失败!");
			}
		});
	}

	private void platformError(final String msg) {
		// Posts to the main thread, so the SDK callbacks may call it from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loaded();
				showToast(msg);
			}
		});
	}

	/**
	 * Keeps the profile for PhoneActivity and the login type, then asks the server whether this
	 * platform account is registered.
	 */
	private void login(final String type, final String id, String token, long tokenTime, String profile) {
		// The profile is stored in the app object and in TempInfo under the type, and the type is
		// saved, before the server answers, so all three are in place whatever the answer.
		getClientApp().setTempTokenInfo(profile);
		TempInfo.save(this, type, profile);
		LoginType.saveLoginType(this, type);

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		// The id's parameter name is the type value itself, so each platform sends its id under
		// its own name.
		params.put(type, id);
		params.put("token", token);
		params.put("t_time", String.valueOf(tokenTime));
		params.put("IMEI", TelephoneInfoUtils.getIMEI(this));
		params.put("phone_type", "Android");
		ApiClient.login(params, new ApiClient.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// Shows the wait dialog with the login message; every branch below closes it
				// except success.
				loading("登录");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					String error = JSONObject.parseObject(t).getString("error");
					// On "0" the token bean is filled from the reply and the user's own info is
					// asked for. The dialog stays open here; getUserInfoSuccess and changeLogin
					// both close it.
					if ("0".equals(error)) {
						TaokeTokenBean bean = TaokeTokenBean.getInstance(LoginActivity.this);
						bean.parse(t);
						getMyUserInfo(bean);
					} else if (NOT_REGISTERED.equals(error)) {
						loaded();
						startRegister(type, id);
					} else {
						loaded();
						// Other codes are looked up in ErrorCode; a code with no text there (null
						// or empty) gives the general failure message.
						String msg = ErrorCode.getCode(error);
						showToast(TextUtils.isEmpty(msg) ? "登录失败!" : msg);
					}
				} catch (AnalyzeException e) {
					loaded();
					showToast("登录失败!");
				} catch (Exception e) {
					e.printStackTrace();
					loaded();
					showToast("服务器出现异常");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				loaded();
				showToast("服务器出错啦!");
			}
		});
	}

	/**
	 * 新帐号: registration starts from the phone number; the extra of the platform id is "qq" for
	 * QQ.
	 */
	private void startRegister(String type, String id) {
		Intent intent = new Intent(this, PhoneActivity.class);
		intent.putExtra("type", type);
		// For example, a Weibo account opens PhoneActivity with type and sinaId. Any type other
		// than QQ or Weibo is taken as Renren.
		if (AUserBean.TYPE_QQ.equals(type)) {
			intent.putExtra("qq", id);
		} else if (AUserBean.TYPE_SINAID.equals(type)) {
			intent.putExtra("sinaId", id);
		} else {
			intent.putExtra("renren", id);
		}
		startActivity(intent);
	}

	@Override
	protected void getUserInfoSuccess(String info) {
		loaded();
		// A known account goes straight to the tabs, and this screen closes so that back does not
		// return to it.
		UITrance.tranceIndexTabActivity(this, -1);
		finish();
	}

	@Override
	protected void changeLogin() {
		// Any path that ends in changeLogin closes the dialog, leaving the buttons ready for
		// another try.
		loaded();
	}

	private void loading(String msg) {
		getWaitDialog().setMessage(msg);
		getWaitDialog().show();
	}

	private void loaded() {
		getWaitDialog().dismiss();
	}

	/**
	 * Every way a QQ request can fail ends in the same message.
	 */
	abstract class QQRequestListener implements IRequestListener {
		private void onFailed() {
			platformError("网络超时");
		}

		@Override
		public void onIOException(IOException e, Object state) {
			onFailed();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			onFailed();
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			onFailed();
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			onFailed();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			onFailed();
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
			onFailed();
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			onFailed();
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			// Unknown exceptions are handled the same way as the others, so every failure of a QQ
			// request closes the dialog.
			onFailed();
		}
	}
}
