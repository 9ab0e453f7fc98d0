/*
 * String helpers for date display, number parsing and input checks. friendly_time parses a
 * yyyy-MM-dd HH:mm:ss string and falls back to fromatDate for older times. toInt and toLong turn
 * any bad input into 0 rather than throwing.
 */
package cn.zenvomex.taokezhushou.app.common;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Index 0 and 1 match the style argument of fromatDate.
	 */
	private static final String[] DATE_STYLES = { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" };

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * style 0: 日期 yyyy-MM-dd; style 1: 日期时间 yyyy-MM-dd HH:mm:ss.
	 */
	public static String fromatDate(long time, int style) {
		// A new SimpleDateFormat on each call, as the class is not thread-safe; a style other than
		// 0 or 1 throws ArrayIndexOutOfBoundsException.
		return new SimpleDateFormat(DATE_STYLES[style], Locale.CHINA).format(new Date(time));
	}

	/**
	 * 以友好的方式显示时间: 刚刚, n分钟前, n小时前, 昨天, 前天, n天前, else the date itself.
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat(DATE_STYLES[1], Locale.CHINA).parse(sdate);
		} catch (ParseException e) {
			return "Unknown";
		}
		// A time up to a day in the future gives days 0 and minutes below 1, so it shows as 刚刚.
		long diff = System.currentTimeMillis() - time.getTime();
		long days = diff / DateUtils.DAY_IN_MILLIS;
		if (days == 0) {
			long minutes = diff / DateUtils.MINUTE_IN_MILLIS;
			if (minutes < 1) {
				return "刚刚";
			}
			// Example: 200 minutes ago gives days 0 and 200 / 60 = 3, so "3小时前".
			return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		// Older than 10 days, or more than a day in the future, shows the plain date.
		return fromatDate(time.getTime(), 0);
	}

	/**
	 * 0 for null or anything that is not a whole number.
	 */
	public static int toInt(CharSequence str) {
		try {
			// Trimmed first, so " 42 " gives 42; null becomes "null", which fails and gives 0, as
			// does a value too large for an int.
			return Integer.parseInt(String.valueOf(str).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long toLong(String str) {
		try {
			// Null makes trim throw, which is caught, so it gives 0, as does a value too large for
			// a long.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 手机号码: 11 digits starting with 1.
	 */
	public static boolean validatePhone(String phone) {
		// Example: a 1, then a digit 3 to 9, then nine more digits matches; a +86 prefix or a
		// twelfth digit does not.
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * Keeps letters, digits and CJK characters only, so the text can go into a LIKE pattern.
	 */
	public static String stringFillter(String str) {
		// Example: "a b%c" becomes "abc"; spaces go too.
		return str == null ? "" : str.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "").trim();
	}
}
