/*
 * Signs the user out by clearing every place the account is kept. That means the login token, both
 * stored profiles, the login type, each platform token, the application's held profile and the
 * object cache. It then stops the heartbeat service. clearWebCache separately removes all WebView
 * cookies.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;
import android.webkit.CookieManager;

import cn.zenvomex.taokezhushou.ClientApp;
import cn.zenvomex.taokezhushou.app.bean.QQToken;
import cn.zenvomex.taokezhushou.app.bean.RenrenToken;
import cn.zenvomex.taokezhushou.app.bean.SinaToken;
import cn.zenvomex.taokezhushou.app.bean.TaokeTokenBean;

public class ClearCache {

	/**
	 * 退出帐号: the login token, the user, the login type, the platform tokens and the cached lists.
	 */
	public static void exitAccount(Context context, ACache cache) {
		TaokeTokenBean.getInstance(context).clear();
		TempInfo.remove(context, "mInfo");
		TempInfo.remove(context, "mInfoClone");
		TempInfo.remove(context, "loginType");
		SinaToken.getInstance(context).clear();
		QQToken.getInstance(context).clear();
		RenrenToken.getInstance(context).clear();
		((ClientApp) context.getApplicationContext()).setUserInfoBean(null);
		// Every ACache uses the same folder, so this empties the whole object cache, whichever
		// instance is passed.
		cache.clear();
		UITrance.stopHeartbeatService(context);
	}

	/**
	 * 清除网页登录信息
	 */
	public static void clearWebCache(Context context) {
		// null means no callback is wanted; the removal runs asynchronously.
		CookieManager.getInstance().removeAllCookies(null);
	}
}
