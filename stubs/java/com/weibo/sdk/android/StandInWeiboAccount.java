/*
 * Stand-in for the Sina Weibo account behind the old Weibo SDK (com.weibo.sdk.android, a sign-in
 * service, not rebuilt): the one account that authorize signs in as and that every request answers
 * from. Tests set its fields and lists; reset() puts the defaults back.
 */
package com.weibo.sdk.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInWeiboAccount {

	public static String uid;
	public static String token;
	/** Seconds, as the SDK hands them over. */
	public static String expiresIn;
	public static String screenName;
	/** "m", "f" or "n". */
	public static String gender;
	public static String avatarLarge;
	public static String profileUrl;

	/** friendships/friends of this account. */
	public static final List<User> friends = new ArrayList<User>();
	/** friendships/followers of this account. */
	public static final List<User> followers = new ArrayList<User>();
	/** Every text posted through statuses/update, oldest first. */
	public static final List<String> statuses = new ArrayList<String>();

	static {
		reset();
	}

	public static void reset() {
		uid = "1860000001";
		token = "sina-standin-token";
		expiresIn = "157679999";
		screenName = "新浪同学";
		gender = "m";
		avatarLarge = "";
		profileUrl = "http://weibo.com/u/1860000001";
		friends.clear();
		friends.add(new User("1860000002", "张三", ""));
		friends.add(new User("1860000003", "李四", ""));
		followers.clear();
		followers.add(new User("1860000004", "王五", ""));
		statuses.clear();
	}

	public static class User {
		public String id;
		public String screenName;
		public String avatarLarge;

		public User(String id, String screenName, String avatarLarge) {
			this.id = id;
			this.screenName = screenName;
			this.avatarLarge = avatarLarge;
		}

		JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("id", Long.parseLong(id));
			json.put("idstr", id);
			json.put("screen_name", screenName);
			json.put("name", screenName);
			json.put("avatar_large", avatarLarge);
			return json;
		}
	}

	/** Whether a request made with this token is answered. */
	public static boolean accepts(String accessToken) {
		return token != null && token.equals(accessToken);
	}

	/** users/show of this account. */
	public static String showJson() throws JSONException {
		JSONObject json = new User(uid, screenName, avatarLarge).toJson();
		json.put("gender", gender);
		json.put("profile_url", profileUrl);
		return json.toString();
	}

	/** A friendships reply: one page of users with the cursor of the next page (0 at the end). */
	public static String usersJson(List<User> users, int count, int cursor) throws JSONException {
		JSONArray array = new JSONArray();
		int end = Math.min(users.size(), cursor + count);
		for (int i = cursor; i < end; i++) {
			array.put(users.get(i).toJson());
		}
		JSONObject json = new JSONObject();
		json.put("users", array);
		json.put("next_cursor", end < users.size() ? end : 0);
		json.put("previous_cursor", cursor);
		json.put("total_number", users.size());
		return json.toString();
	}
}
