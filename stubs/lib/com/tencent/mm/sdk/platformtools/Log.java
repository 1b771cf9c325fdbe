package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the WeChat SDK's log helper (com.tencent.mm.sdk.platformtools.Log), which no
 * package registry serves: it hands the message on to android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
