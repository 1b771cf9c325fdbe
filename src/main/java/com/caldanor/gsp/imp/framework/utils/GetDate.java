/*
 * Returns today's date as "yyyy-MM-dd" in the default time zone, using the US locale so the digits
 * are ASCII.
 */
package com.caldanor.gsp.imp.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description:获取当前日期
 */
public class GetDate {

	/**
	 * @return 当前日期，如 "2015-03-09"
	 */
	public static String get() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return format.format(new Date());
	}
}
