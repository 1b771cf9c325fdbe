/*
 * Formats the current moment in the default time zone, to the minute or to the second. Each call
 * creates a new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.caldanor.gsp.imp.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description:获取当前时间
 */
public class GetCurrentTime {

	/**
	 * 列表的刷新时间，如 "2015-03-09 14:05"
	 */
	public static String getTime() {
		return format("yyyy-MM-dd HH:mm");
	}

	/**
	 * 24小时制的当前时间，如 "2015-03-09 14:05:30"；与服务器返回的消息发送时间同一格式
	 */
	public static String getHourTime() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private static String format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		return format.format(new Date());
	}
}
