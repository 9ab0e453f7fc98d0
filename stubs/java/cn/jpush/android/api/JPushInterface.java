/*
 * Stand-in for the JPush SDK (a push service, not rebuilt): no push arrives.
 */
package cn.jpush.android.api;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}
}
