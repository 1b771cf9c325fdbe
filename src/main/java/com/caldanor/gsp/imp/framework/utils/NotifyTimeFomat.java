/*
 * Turns a timestamp in yyyy-MM-dd HH:mm:ss form into a relative "ago" label with Chinese units,
 * for the seconds, minutes, hours or days since then. Gaps of four days or more keep the original
 * string.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class NotifyTimeFomat {

	public static String getShowTime(String creatTime) {
		long ctimelong;
		long nowtimelong;
		long result;
		try {
			ctimelong = formatDate(creatTime);
			nowtimelong = System.currentTimeMillis();
			// The difference is taken as an absolute value, so a future time gives the same label.
			// For example, 90 seconds away gives 90000 ms, which is 1 minute.
			result = Math.abs(nowtimelong - ctimelong);
			if (result < 60 * 1000) // 秒

			{
				long seconds = result / 1000;

				creatTime = seconds + "秒钟前";

			} else if (result >= 60 * 1000 && result < 60 * 60 * 1000) {
				long minute = result / (60 * 1000);
				creatTime = minute + "分钟前";
			} else if (result >= 60 * 60 * 1000 && result < 24 * 60 * 60 * 1000) {
				long hour = result / (60 * 60 * 1000);
				creatTime = hour + "小时前";
			} else if (result >= 24 * 60 * 60 * 1000
					&& result < 4 * 24 * 60 * 60 * 1000) {
				{
					long day = result / (24 * 60 * 60 * 1000);
					creatTime = day + "天前";
				}
			}
		} catch (Exception e) {// 有错误 直接显示creat时间
			return creatTime;
		}
		return creatTime;
	}

	@SuppressWarnings("deprecation")
	private static Date toSqlDate(java.util.Date date) {
		Date dateTime = new Date(date.getTime());
		return dateTime;
	}

	/**
	 * If parsing fails, d stays null and getTime throws; getShowTime's catch then returns the
	 * input unchanged.
	 */
	public static long formatDate(String dateStr) {

		Date d = null;
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d = toSqlDate(sf.parse(dateStr));
		} catch (Exception e) {
		}
		return d.getTime(); // 返回毫秒数

	}
}
