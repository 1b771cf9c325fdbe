/*
 * Static wrappers over one private SharedPreferences file. The file is opened from the first
 * Context passed in and cached in preferences, which every later call reuses.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

	private static final String SP_NAME = "shareInfo";

	public static SharedPreferences preferences = null;

	public static void saveInfo(Context context, String key, Object value) {
		SharedPreferences.Editor editor = null;
		if (preferences != null)
			editor = preferences.edit();
		else {
			preferences = context.getSharedPreferences(SP_NAME,
					Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		// Only String, Integer and Boolean values are stored; any other type, or null, commits
		// with nothing written.
		if (value instanceof String) {
			editor.putString(key, value.toString());
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		// commit writes synchronously, so a value saved here can be read back right away.
		editor.commit();
	}

	public static String getStringInfo(Context context, String key, String s) {
		if (preferences == null)
			preferences = context.getSharedPreferences(SP_NAME,
					Context.MODE_PRIVATE);
		String value = preferences.getString(key, s);
		return value;
	}

	public static int getIntInfo(Context context, String key, int defulatInt) {
		if (preferences == null)
			preferences = context.getSharedPreferences(SP_NAME,
					Context.MODE_PRIVATE);
		int value = preferences.getInt(key, defulatInt);
		return value;
	}

	public static Boolean getBooleanInfo(Context context, String key, Boolean b) {
		if (preferences == null)
			preferences = context.getSharedPreferences(SP_NAME,
					Context.MODE_PRIVATE);
		Boolean value = preferences.getBoolean(key, b);
		return value;

	}

}
