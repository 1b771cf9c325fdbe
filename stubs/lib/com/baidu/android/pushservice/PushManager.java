package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's PushManager (not served by any registry; the push service is a
 * server that cannot be had here). startWork binds the app as the service would: it gives the app
 * a channel id and a user id of its own, kept across starts, and hands them to the app's
 * PushMessageReceiver by an ACTION_RECEIVE broadcast. A pushed message reaches the receiver as an
 * ACTION_MESSAGE broadcast with the extra "message".
 */
public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String PREFS = "stub_push_service";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String channelId = prefs.getString("channelId", null);
		if (channelId == null) {
			channelId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
		}
		String userId = String.valueOf(Math.abs((apiKey + channelId).hashCode()));
		prefs.edit().putString("channelId", channelId).putBoolean("enabled", apiKey != null).apply();
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("errorCode", apiKey == null ? 30602 : 0);
		intent.putExtra("appid", apiKey);
		intent.putExtra("userId", userId);
		intent.putExtra("channelId", channelId);
		intent.putExtra("requestId", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	public static boolean isPushEnabled(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", false);
	}
}
