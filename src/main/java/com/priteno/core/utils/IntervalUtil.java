/*
 * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label, using the whole-unit difference from
 * now.
 */
package com.priteno.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Description: [时间间隔: 某个时间距现在多久, 用于列表的"最后更新"] </p>
 */
public class IntervalUtil {

	/**
	 * @param createtime "yyyy-MM-dd HH:mm:ss"
	 * @return 刚刚 / N分钟前 / N小时前 / N天前; 超过30天为日期本身
	 */
	public static String getInterval(String createtime) {
		// A new format on every call, because SimpleDateFormat is not thread-safe; it parses in
		// the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = df.parse(createtime);
		} catch (ParseException e) {
			// Input that cannot be parsed is returned unchanged.
			return createtime;
		}
		// For example, 5400 s ago gives 5400/3600 = 1, so "1小时前"; a future time gives a negative
		// count and falls into "刚刚".
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		}
		if (seconds < 60 * 60) {
			return (seconds / 60) + "分钟前";
		}
		if (seconds < 24 * 60 * 60) {
			return (seconds / (60 * 60)) + "小时前";
		}
		if (seconds < 30L * 24 * 60 * 60) {
			return (seconds / (24 * 60 * 60)) + "天前";
		}
		// The first ten characters, the date part of the pattern.
		return createtime.substring(0, 10);
	}
}
