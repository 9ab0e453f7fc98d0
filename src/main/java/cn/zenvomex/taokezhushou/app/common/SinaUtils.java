/*
 * Posts fixed status texts that name the app to Sina Weibo. Both public methods build a message
 * and hand it to sendWeibo. sendWeibo returns silently when there is no saved token or no
 * connection. Otherwise it sends through the Weibo SDK with a listener that only logs the outcome,
 * so callers never learn whether the post went out.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.app.Activity;
import android.util.Log;

import cn.zenvomex.taokezhushou.R;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 发新浪微博: posts with the saved Sina token; without a token or a network nothing is sent, and
 * the result is only logged.
 */
public class SinaUtils {

	private static final String TAG = "SinaUtils";

	/**
	 * 发布逃课计划后
	 */
	public static void sendPublishWeibo(Activity activity) {
		// app_name comes from resources, so the hashtag follows the app's label.
		sendWeibo(activity, "我在#" + activity.getString(R.string.app_name) + "#发布了一个逃课计划，一起来吧！");
	}

	/**
	 * 签到后
	 */
	public static void sendSingedWeibo(Activity activity) {
		sendWeibo(activity, "我在#" + activity.getString(R.string.app_name) + "#签到啦！");
	}

	private static void sendWeibo(Activity activity, String content) {
		SinaToken sinaToken = SinaToken.getInstance(activity);
		if (sinaToken.isNull() || !NetworkUtils.isConnected(activity)) {
			return;
		}
		// The expiry goes in as the decimal string of the stored number, the form this
		// Oauth2AccessToken constructor takes.
		Oauth2AccessToken accessToken = new Oauth2AccessToken(sinaToken.getToken(),
				String.valueOf(sinaToken.getExpires_in()));
		// The result arrives later in the listener; every outcome is only logged under TAG.
		new StatusesAPI(accessToken).update(content, null, null, new RequestListener() {
			@Override
			public void onComplete(String response) {
				Log.d(TAG, "发送成功");
			}

			@Override
			public void onIOException(IOException e) {
				Log.d(TAG, "发送失败", e);
			}

			@Override
			public void onError(WeiboException e) {
				Log.d(TAG, "发送失败", e);
			}
		});
	}
}
