/*
 * Reads the phone's line number and device id from TelephonyManager. Both return null instead of
 * throwing when the permission is missing.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephoneInfoUtils {

	private static TelephonyManager getManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码 without the +86 / 86 prefix; null when the device does not tell it.
	 */
	public static String getTelephoneNumberFilter(Context context) {
		try {
			String number = getManager(context).getLine1Number();
			if (number == null) {
				return null;
			}
			// Only a leading 86 or +86 is removed; a number without that prefix is returned
			// unchanged.
			return number.replaceFirst("^\\+?86", "");
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getIMEI(Context context) {
		try {
			// Can also be null on devices without telephony.
			return getManager(context).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
