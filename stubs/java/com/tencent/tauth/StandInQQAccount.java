/*
 * Stand-in for the QQ account behind the old Tencent Open SDK (com.tencent.tauth, a sign-in
 * service, not rebuilt): the one account that login signs in as and that every request answers
 * from (user/get_user_info, relation/get_idollist, relation/get_fanslist). Tests set its fields
 * and lists; reset() puts the defaults back.
 */
package com.tencent.tauth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInQQAccount {

	public static String openid;
	public static String token;
	/** Seconds, as the SDK hands them over. */
	public static String expiresIn;
	public static String nickname;
	/** "男" or "女". */
	public static String gender;
	public static String figureurl;

	/** relation/get_idollist: the people this account follows. */
	public static final List<Friend> idols = new ArrayList<Friend>();
	/** relation/get_fanslist: the people who follow this account. */
	public static final List<Friend> fans = new ArrayList<Friend>();

	static {
		reset();
	}

	public static void reset() {
		openid = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
		token = "qq-standin-token";
		expiresIn = "7776000";
		nickname = "QQ同学";
		gender = "男";
		figureurl = "";
		idols.clear();
		idols.add(new Friend("zhangsan", "张三", "", "A1B2C3D4E5F60718293A4B5C6D7E8F91"));
		idols.add(new Friend("lisi", "李四", "", "A1B2C3D4E5F60718293A4B5C6D7E8F92"));
		fans.clear();
		fans.add(new Friend("wangwu", "王五", "", "A1B2C3D4E5F60718293A4B5C6D7E8F93"));
	}

	/** A Tencent Weibo user: name is the account (for @), nick the shown name. */
	public static class Friend {
		public String name;
		public String nick;
		public String head;
		public String openid;

		public Friend(String name, String nick, String head, String openid) {
			this.name = name;
			this.nick = nick;
			this.head = head;
			this.openid = openid;
		}
	}

	static boolean accepts(String accessToken, String openId) {
		return token != null && token.equals(accessToken) && (openId == null || openId.equals(openid));
	}

	static JSONObject userInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ret", 0);
		json.put("msg", "");
		json.put("nickname", nickname);
		json.put("gender", gender);
		json.put("figureurl_qq_1", figureurl);
		json.put("figureurl_qq_2", figureurl);
		return json;
	}

	static JSONObject friends(List<Friend> friends, int startindex, int reqnum) throws JSONException {
		JSONArray info = new JSONArray();
		int end = Math.min(friends.size(), startindex + reqnum);
		for (int i = startindex; i < end; i++) {
			Friend friend = friends.get(i);
			JSONObject item = new JSONObject();
			item.put("name", friend.name);
			item.put("nick", friend.nick);
			item.put("head", friend.head);
			item.put("openid", friend.openid);
			info.put(item);
		}
		JSONObject data = new JSONObject();
		data.put("info", info);
		data.put("hasnext", end < friends.size() ? 0 : 1);
		JSONObject json = new JSONObject();
		json.put("ret", 0);
		json.put("msg", "ok");
		json.put("data", data);
		return json;
	}
}
