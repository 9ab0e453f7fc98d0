package cn.zenvomex.taokezhushou;

import android.app.Activity;
import android.content.Context;

import cn.zenvomex.taokezhushou.app.common.ClearCache;
import cn.zenvomex.taokezhushou.app.common.Factory;
import cn.zenvomex.taokezhushou.app.common.UITrance;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈: every BaseActivity while it lives.
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用: every screen closes and the heartbeat stops.
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		UITrance.stopHeartbeatService(context);
	}

	/**
	 * 切换帐号: the account is cleared, every screen closes and the login screen opens.
	 */
	public void onChangeAccount(Activity activity) {
		ClearCache.exitAccount(activity, Factory.getACache(activity));
		finishAllActivity();
		UITrance.tranceLoginActivity(activity);
	}
}
