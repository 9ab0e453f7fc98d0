/*
 * Passes a verbose log entry and its throwable straight to Android's Log.v.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.util.Log;

/**
 * 调试日志
 */
public class LogoutUtils {

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
	}
}
