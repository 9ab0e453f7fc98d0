/*
 * Stand-in for the Renren account behind the Renren SDK (com.renn.rennsdk, a sign-in service, not
 * rebuilt): the one account that RennClient.login signs in as and that every request answers from
 * (user/get, user/friend/list). Tests set its fields and friends; reset() puts the defaults back.
 */
package com.renn.rennsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInRennAccount {

	public static long uid;
	public static String token;
	/** Seconds. */
	public static long expiresIn;
	public static String name;
	/** "MALE" or "FEMALE". */
	public static String sex;
	public static String head;

	public static final List<Friend> friends = new ArrayList<Friend>();

	static {
		reset();
	}

	public static void reset() {
		uid = 600000001L;
		token = "renren-standin-token";
		expiresIn = 2592000L;
		name = "人人同学";
		sex = "MALE";
		head = "";
		friends.clear();
		friends.add(new Friend(600000002L, "张三", ""));
		friends.add(new Friend(600000003L, "李四", ""));
	}

	public static class Friend {
		public long id;
		public String name;
		public String head;

		public Friend(long id, String name, String head) {
			this.id = id;
			this.name = name;
			this.head = head;
		}
	}

	static boolean accepts(AccessToken accessToken) {
		return accessToken != null && token != null && token.equals(accessToken.accessToken);
	}

	/** A v2 User: id, name, avatar (one url for each size). */
	static JSONObject user(long id, String name, String head) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("name", name);
		JSONArray avatar = new JSONArray();
		for (String size : new String[] { "TINY", "HEAD", "MAIN", "LARGE" }) {
			JSONObject item = new JSONObject();
			item.put("size", size);
			item.put("url", head);
			avatar.put(item);
		}
		json.put("avatar", avatar);
		return json;
	}

	/** user/get: this account with its basic information, or a friend; null for anyone else. */
	public static JSONObject getUser(long id) throws JSONException {
		if (id == uid) {
			JSONObject json = user(uid, name, head);
			JSONObject basic = new JSONObject();
			basic.put("sex", sex);
			json.put("basicInformation", basic);
			return json;
		}
		for (Friend friend : friends) {
			if (friend.id == id) {
				return user(friend.id, friend.name, friend.head);
			}
		}
		return null;
	}

	/** user/friend/list of this account, one page (numbers from 1); null for anyone else. */
	public static JSONArray listFriends(long id, int pageSize, int pageNumber) throws JSONException {
		if (id != uid) {
			return null;
		}
		JSONArray array = new JSONArray();
		int start = Math.max(0, (pageNumber - 1) * pageSize);
		int end = Math.min(friends.size(), start + pageSize);
		for (int i = start; i < end; i++) {
			Friend friend = friends.get(i);
			array.put(user(friend.id, friend.name, friend.head));
		}
		return array;
	}
}
