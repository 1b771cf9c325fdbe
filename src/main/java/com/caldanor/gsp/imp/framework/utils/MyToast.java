/*
 * Shows a short toast from either a literal String or a string resource id; the type of the
 * argument chooses the overload.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description:短时间显示提示信息
 */
public class MyToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param resId 字符串资源ID
	 */
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
