/*
 * Compares this install's version code with the latest version the server reported. saveCode keeps
 * that version together with its update JSON in the update_info preferences, and isNewVersion
 * reads it back.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class PackageUtils {

	private static final String FILE = "update_info";

	private static int getVersionCodeInt(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// An unknown package gives 0.
			return 0;
		}
	}

	public static String getVersionCode(Context context) {
		return String.valueOf(getVersionCodeInt(context));
	}

	/**
	 * 保存服务器上的最新版本号及其更新信息
	 */
	public static void saveCode(Context context, String version, String json) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putString("version", version).putString("json", json).commit();
	}

	/**
	 * 服务器上是否有新版本: the last version saveCode kept is newer than this install.
	 */
	public static boolean isNewVersion(Context context) {
		String version = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("version", "");
		// A missing or non-numeric stored version becomes 0 through toInt. Example: stored "12"
		// with install code 11 gives true; stored "" gives 0 > 11, false.
		return StringUtils.toInt(version) > getVersionCodeInt(context);
	}
}
