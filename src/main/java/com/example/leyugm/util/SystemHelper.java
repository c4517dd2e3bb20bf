/*
 * Wraps colour lookup, date formatting, and date parsing with two fixed patterns, plus a signed
 * whole-day distance from now. Each call builds a new SimpleDateFormat instead of keeping one in a
 * field. parse is package-visible and is also used by FormatCurrentData.
 */
package com.example.leyugm.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 系统工具：颜色、日期格式化与日期距离
 */
public class SystemHelper {

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE = "yyyy-MM-dd";
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * 读取颜色资源
	 */
	public static int getColor(Context context, int colorId) {
		return ContextCompat.getColor(context, colorId);
	}

	/**
	 * 日期转为 yyyy-MM-dd HH:mm:ss，空日期为 ""
	 */
	public static String dateToString(Date date) {
		return dateToString(date, DATE_TIME);
	}

	/**
	 * 日期按 pattern 格式化，空日期为 ""
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 日期转为 yyyy-MM-dd（只比较到天），空日期为 ""
	 */
	public static String getTimetoString(Date date) {
		return dateToString(date, DATE);
	}

	/**
	 * 从现在到 time（yyyy-MM-dd HH:mm:ss）相距的天数，向下取整：
	 * time 已过去时为负数（刚过去也是 -1），未到时为 0 或正数（不足一天为 0）。
	 * 无法解析的时间按未到处理，返回 0。
	 */
	public static Long getDistanceDays(String time) {
		Date date = parse(time);
		if (date == null) {
			return 0L;
		}
		// floorDiv rounds toward negative infinity. One hour ago gives -1, one hour ahead gives 0,
		// and 36 hours ahead gives 1.
		return Math.floorDiv(date.getTime() - System.currentTimeMillis(), DAY);
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd，失败为 null
	 */
	static Date parse(String time) {
		if (time == null) {
			return null;
		}
		// The longer pattern goes first. parse does not need to consume the whole string, so
		// trying DATE first would silently drop the time part. A bare date fails DATE_TIME and
		// then parses as midnight with DATE.
		for (String pattern : new String[]{DATE_TIME, DATE}) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}
}
