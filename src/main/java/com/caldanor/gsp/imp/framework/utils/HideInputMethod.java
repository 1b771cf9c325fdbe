/*
 * Hides the activity's soft keyboard through the window token of the focused view, or of the decor
 * view when nothing has focus. Nothing happens when the input method manager is null.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Description:隐藏软键盘
 */
public class HideInputMethod {

	public static void hide(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 没有获得焦点的控件时用窗口的根视图
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
