/*
 * Wraps one private preferences file, temp_info, for string and boolean values, with boolean
 * overloads that take another file name. Every write uses commit(), so it runs synchronously and
 * has finished when the call returns.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地临时信息(SharedPreferences)
 */
public class TempInfo {

	private static final String FILE = "temp_info";

	/**
	 * The file is opened in MODE_PRIVATE on each call and nothing is cached here, so every read
	 * sees the latest commit.
	 */
	private static SharedPreferences getShared(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when nothing is stored under the key.
	 */
	public static String get(Context context, String key) {
		return getShared(context, FILE).getString(key, "");
	}

	public static void save(Context context, String key, String value) {
		getShared(context, FILE).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, FILE, key);
	}

	public static boolean getBoolean(Context context, String file, String key) {
		// A key never written reads as false, so it cannot be told apart from a stored false.
		return getShared(context, file).getBoolean(key, false);
	}

	public static void save(Context context, String key, boolean value) {
		save(context, FILE, key, value);
	}

	public static void save(Context context, String file, String key, boolean value) {
		getShared(context, file).edit().putBoolean(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getShared(context, FILE).edit().remove(key).commit();
	}
}
