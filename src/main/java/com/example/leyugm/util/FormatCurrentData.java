/*
 * Turns timestamps into Chinese relative phrases by measuring the gap to the current clock and
 * picking the largest whole unit that fits. String inputs go through toMillis, which reads
 * digit-only text as milliseconds or hands it to SystemHelper.parse. Text that cannot be parsed
 * comes back unchanged. getTimeRangeOut covers future times and passes past ones to getTimeRange.
 */
package com.example.leyugm.util;

import android.text.TextUtils;

import java.util.Date;

/**
 * 相对时间：刚刚、N分钟前、N小时后……
 */
public class FormatCurrentData {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 已过去的时间（毫秒时间戳）距现在多久：刚刚、N分钟前、N小时前、N天前、N个月前、N年前
	 */
	public static String getTimeRange(long time) {
		// A future time makes diff negative, which lands in the first branch and reads 刚刚.
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		} else if (diff < 365 * DAY) {
			// Months are fixed 30-day blocks and years 365-day blocks: 95 days gives 95 / 30 =
			// 3个月前.
			return diff / (30 * DAY) + "个月前";
		}
		return diff / (365 * DAY) + "年前";
	}

	/**
	 * 同上，time 为 yyyy-MM-dd HH:mm:ss 或毫秒数字；无法解析时原样返回
	 */
	public static String getTimeRange(String time) {
		Long millis = toMillis(time);
		return millis == null ? time : getTimeRange(millis);
	}

	/**
	 * 未到的时间（yyyy-MM-dd HH:mm:ss）距现在还有多久：即将、N分钟后、N小时后、N天后；
	 * 已过去时按 getTimeRange 显示；无法解析时原样返回
	 */
	public static String getTimeRangeOut(String time) {
		Long millis = toMillis(time);
		if (millis == null) {
			return time;
		}
		long diff = millis - System.currentTimeMillis();
		if (diff < 0) {
			return getTimeRange(millis);
		} else if (diff < MINUTE) {
			return "即将";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟后";
		} else if (diff < DAY) {
			return diff / HOUR + "小时后";
		}
		return diff / DAY + "天后";
	}

	private static Long toMillis(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		// Digit-only text counts as epoch milliseconds. A digit string longer than a long can hold
		// makes parseLong throw NumberFormatException.
		if (TextUtils.isDigitsOnly(time)) {
			return Long.parseLong(time);
		}
		Date date = SystemHelper.parse(time);
		return date == null ? null : date.getTime();
	}
}
