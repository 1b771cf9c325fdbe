/*
 * Sends debug and error logs to android.util.Log, with both controlled by one constant switch.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.util.Log;

/**
 * Description:日志输出，统一由此开关控制
 */
public class LogConfig {
	// 是否输出日志
	private static final boolean LOG_ON = true;

	/**
	 * 调试信息
	 */
	public static void debug(String tag, String msg) {
		if (LOG_ON) {
			// Concatenating with "" turns a null msg into "null", because Log does not accept a
			// null message.
			Log.d(tag, "" + msg);
		}
	}

	/**
	 * 异常信息
	 */
	public static void exceptionDebug(String tag, String msg) {
		if (LOG_ON) {
			Log.e(tag, "" + msg);
		}
	}
}
