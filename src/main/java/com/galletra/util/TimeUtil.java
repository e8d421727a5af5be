/*
 * Formats epoch milliseconds in the device's time zone as Chinese weekday names, relative ages and
 * dates.
 */
package com.galletra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static String getChineseWeek(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the seven-character
		// string, which starts with Sunday.
		return "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * "刚刚", "N分钟前", "N小时前", "N天前" within a week, then "MM-dd" this year, else "yyyy-MM-dd".
	 */
	public static String shortTimeSwicth(long ms) {
		// Elapsed seconds; a time in the future is negative and falls into the first branch. 5400
		// s is 90 minutes and gives 1 hour by integer division.
		long past = (System.currentTimeMillis() - ms) / 1000;
		if (past < 60)
			return "刚刚";
		if (past < 3600)
			return past / 60 + "分钟前";
		if (past < 86400)
			return past / 3600 + "小时前";
		if (past < 7 * 86400)
			return past / 86400 + "天前";
		Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		String pattern = now.get(Calendar.YEAR) == c.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	public static String formatTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
	}
}
