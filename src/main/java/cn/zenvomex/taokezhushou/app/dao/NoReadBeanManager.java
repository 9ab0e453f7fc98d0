/*
 * Holds the unread counts shown on the messages tab in one NoReadBean and mirrors every field into
 * the no_read preferences. The single instance loads the stored values once, when first built;
 * after that each setter changes memory first, commits, then sends ACTION_UPDATE_NO_READ without
 * extras. Receivers are expected to read getNoReadBean for the new values.
 */
package cn.zenvomex.taokezhushou.app.dao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.zenvomex.taokezhushou.app.bean.NoReadBean;

/**
 * 未读数据: the NoReadBean the messages tab shows, kept in preferences. Each change is broadcast as
 * com.fs.intent.ACTION_UPDATE_NO_READ.
 */
public class NoReadBeanManager {

	public static final String ACTION_UPDATE_NO_READ = "com.fs.intent.ACTION_UPDATE_NO_READ";

	private static NoReadBeanManager instance;

	private Context context;

	private NoReadBean noReadBean = new NoReadBean();

	private NoReadBeanManager(Context context) {
		this.context = context.getApplicationContext();
		SharedPreferences shared = getShared();
		// -1 is the default, so with nothing stored the enlist badge starts cleared.
		noReadBean.setEnlistMeNum(shared.getInt("enlistMeNum", -1));
		noReadBean.setNewTheme(shared.getBoolean("newTheme", false));
		noReadBean.setNewMessage(shared.getBoolean("newMessage", false));
		noReadBean.setNewMessageNum(shared.getInt("newMessageNum", 0));
	}

	public static synchronized NoReadBeanManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoReadBeanManager(context);
		}
		return instance;
	}

	private SharedPreferences getShared() {
		return context.getSharedPreferences("no_read", Context.MODE_PRIVATE);
	}

	public NoReadBean getNoReadBean() {
		// This is the live object; later setter calls change it in place.
		return noReadBean;
	}

	/**
	 * -1 clears the enlist badge.
	 */
	public void setEnlistMeNum(int num) {
		noReadBean.setEnlistMeNum(num);
		getShared().edit().putInt("enlistMeNum", num).commit();
		update();
	}

	public void setNewTheme(boolean newTheme) {
		noReadBean.setNewTheme(newTheme);
		getShared().edit().putBoolean("newTheme", newTheme).commit();
		update();
	}

	/**
	 * false also clears the message count.
	 */
	public void setNewMessage(boolean newMessage) {
		noReadBean.setNewMessage(newMessage);
		// true keeps the current count; false zeroes it before both values are written in one
		// commit.
		if (!newMessage) {
			noReadBean.setNewMessageNum(0);
		}
		getShared().edit().putBoolean("newMessage", newMessage).putInt("newMessageNum", noReadBean.getNewMessageNum()).commit();
		update();
	}

	/**
	 * New comments to me: the message flag and their count.
	 */
	public void setNewMessageNum(int num) {
		// The flag is set even when num is 0.
		noReadBean.setNewMessage(true);
		noReadBean.setNewMessageNum(num);
		getShared().edit().putBoolean("newMessage", true).putInt("newMessageNum", num).commit();
		update();
	}

	private void update() {
		// The broadcast carries no data and goes out after the commit, so a receiver reading the
		// preferences sees the new value.
		context.sendBroadcast(new Intent(ACTION_UPDATE_NO_READ));
	}
}
